/*
 * Value object for one ad placement, compared by network-specific fields.
 */
package com.lordavia.ad.model;

public class AdSlot {
    public enum AdType {
        TYPE_XIAOMI_BIG_PIC,
        TYPE_XIAOMI_SMALL_PIC,
        TYPE_XIAOMI_GROUP_PIC,
        TYPE_FACEBOOK_ALL,
        TYPE_FACEBOOK_SMALL,
        TYPE_ADMOB,
        TYPE_OPPO_SMALL,
        TYPE_OPPO_BIG,
        TYPE_GDTUnion,
        TYPE_BAIDU_SMAIL,
        TYPE_BAIDU_BIG,
        TYPE_ADHUB
    }

    private String unitId;
    private AdType type;
    private int index;
    private int count;
    private int subType;

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AdSlot) {
            AdSlot slot = (AdSlot) obj;
            // The rule follows this slot's own type: AdMob and GDT slots match on unit id, type,
            // index and count, while all others match on unit id, type and subType. For example,
            // two AdMob slots with the same unit at index 0 and index 1 are unequal even if their
            // subType matches.
            if (type == AdType.TYPE_ADMOB || type == AdType.TYPE_GDTUnion) {
                return unitId.equals(slot.unitId) && type == slot.getType() && index == slot.index && count == slot.count;
            } else {
                return unitId.equals(slot.unitId) && type == slot.getType() && subType == slot.getSubType();
            }
        }
        return false;
    }

    public AdType getType() {
        return type;
    }

    public int getSubType() {
        return subType;
    }
}
