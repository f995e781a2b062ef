package app.filemanager.adapter;

import java.util.Locale;

/**
 * The account role passed between screens as the "role" extra. fromName never returns null: a
 * missing or unknown role becomes DEFAULT. toString gives the role name back in lower case.
 */
public enum AccountTier {
    TITANIUM,
    GOLD,
    DEFAULT;

    public static AccountTier fromName(String name) {
        for (AccountTier tier : values()) {
            // equalsIgnoreCase returns false for a null name, so null falls through to DEFAULT;
            // "Gold" and "GOLD" both give GOLD.
            if (tier.name().equalsIgnoreCase(name)) {
                return tier;
            }
        }
        return DEFAULT;
    }

    @Override
    public String toString() {
        // Locale.US keeps the lower-casing independent of the device language.
        return name().toLowerCase(Locale.US);
    }
}
