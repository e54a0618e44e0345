/*
 * Lists the launcher icon choices, each pairing an activity-alias name with the string resource
 * shown as its label in the icon menu.
 */
package app.ui.utils.icons;

import com.peldevia.makilite.R;

/**
 * Launcher icons. The order is the one stored in maki_selected_icon and used by the icon menu.
 * aliasName is the launcher activity-alias, with "pckgName" standing for the package name.
 */
public enum IconChoice {
    /**
     * Saved selections are positions in this list, so inserting or reordering constants changes
     * which icon a stored value means; Default is position 0 and Cyan is 11.
     */
    Default("pckgName.IconDefault", R.string.icon_default),
    Black("pckgName.IconBlack", R.string.icon_black),
    Facebook("pckgName.IconFacebook", R.string.icon_facebook),
    FacebookOld("pckgName.IconFacebookOld", R.string.icon_facebook_old),
    Red("pckgName.IconRed", R.string.icon_red),
    Orange("pckgName.IconOrange", R.string.icon_orange),
    Yellow("pckgName.IconYellow", R.string.icon_yellow),
    Green("pckgName.IconGreen", R.string.icon_green),
    LightGreen("pckgName.IconLightGreen", R.string.icon_light_green),
    Purple("pckgName.IconPurple", R.string.icon_purple),
    Pink("pckgName.IconPink", R.string.icon_pink),
    Cyan("pckgName.IconCyan", R.string.icon_cyan);

    public final String aliasName;
    public final int labelRes;

    IconChoice(String aliasName, int labelRes) {
        this.aliasName = aliasName;
        this.labelRes = labelRes;
    }
}
