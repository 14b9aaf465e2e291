/*
 * Three string identifiers for this package, held as non-final static int fields.
 */
package io.dcloud.uni.getlocation;

public abstract class R$string {
    public static int uni_app_uni_location_notification_channel_name = 2131821026;
    public static int uni_app_uni_location_notification_content_text = 2131821027;
    public static int uni_app_uni_location_notification_content_title = 2131821028;
}
