package app.settings.defaults;

/**
 * Default values of the per-option settings stored beside a preference: "&lt;prefKey&gt;App"
 * (an app to launch, "label#package...") and "&lt;prefKey&gt;CallSomeOne" (a contact to call,
 * "a#b[#c]"). Both name something the user picks on the device, so no option comes with one
 * preset: until the user chooses, the setting is unset and ListItemSpec shows the option's own
 * label.
 */
public class SettingDefaults {

    /**
     * The preset value for prefKey's app or contact setting: null, as none is preset.
     */
    public static String get(String prefKey) {
        return null;
    }
}
