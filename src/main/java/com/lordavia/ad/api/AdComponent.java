/*
 * Common marker type for ad components, with a nested empty listener type.
 */
package com.lordavia.ad.api;

public interface AdComponent {
    interface AdListener {
    }

}
