/*
 * Holds only string constants: mostly flat names, a nested WmsSetting group and FILE. The class
 * has no methods, so its whole job is to keep each exact string in one place.
 */
package nl.elmeno.netwerkradar.eu.model.values;

public class Setting {

    public static final String GlobalTimeout = "globalTimeout";

    /**
     * Values are case-sensitive and mix styles, such as "phonenumber" beside "hashTag", so copy
     * the exact string rather than derive it from the field name.
     */
    public static final String PhoneNumber = "phonenumber";
    public static final String HashTag = "hashTag";
    public static final String HashtagWifi = "hashtagWifi";
    public static final String NewsItems = "newsItems";
    public static final String AgreedWithTerms = "agreedwithterms";
    /**
     * The value differs from the field name: AgreedWithShareTerms holds "agreedwithnetworkterms".
     */
    public static final String AgreedWithShareTerms = "agreedwithnetworkterms";

    /**
     * Radar and the group starting at Maintenance prefix their values with "network", although the
     * field names do not.
     */
    public static final String Radar = "networkRadar";
    public static final String NewsUpdate = "newsUpdate";
    public static final String AllowProviderShare = "allowprovidershare";
    public static final String Background = "background";
    public static final String BackgroundScan = "backgroundscan";
    /**
     * The do-not-disturb fields shorten their values to "DND", so the field name and the string
     * differ again.
     */
    public static final String BackgroundscanDoNotDisturb = "backgroundscanDND";
    public static final String BackgroundscanDoNotDisturbStartTime = "backgroundscanDNDStart";
    public static final String BackgroundscanDoNotDisturbEndTime = "backgroundscanDNDEnd";
    public static final String BackgroundscanTurboMode = "backgroundscanTurboMode";
    public static final String BackgroundscanTurboModeEndTime = "backgroundscanTurboModeEndTime";
    public static final String BackgroundscanInterval = "backgroundscanInterval";
    public static final String Report = "report";
    public static final String OberonURL = "oberonUrl";
    public static final String AboutTitle = "aboutTitle";
    public static final String AboutText = "aboutText";
    public static final String NewsCallTime = "newsCallTime";
    public static final String MapCallTime = "mapCallTime";
    public static final String PingHost = "pingHost";
    public static final String DownloadUrl = "downloadUrl";
    public static final String UploadUrl = "uploadUrl";
    /**
     * Ping, download and upload each have Deviation, Averages and Result names; only download and
     * upload add a Times name.
     */
    public static final String PingDeviation = "pingDeviation";
    public static final String PingAverages = "pingAverages";
    public static final String PingResult = "pingResult";
    public static final String DownloadDeviation = "downloadDeviation";
    public static final String DownloadTimes = "downloadTimes";
    public static final String DownloadAverages = "downloadAverages";
    public static final String DownloadResult = "downloadResult";
    public static final String UploadDeviation = "uploadDeviation";
    public static final String UploadTimes = "uploadTimes";
    public static final String UploadAverages = "uploadAverages";
    public static final String UploadResult = "uploadResult";
    public static final String FirstTime = "firsttime";
    /**
     * Lng and Lat hold the same strings as WmsSetting.Region_long and Region_lat, so the two pairs
     * cannot be told apart by value if they are kept side by side.
     */
    public static final String Lng = "lng";
    public static final String Lat = "lat";
    public static final String SSLAllowed = "sslAllowed";
    public static final String WifiAllowed = "wifiAllowed";

    public static final String Maintenance = "networkMaintenance";
    public static final String Disruptions = "networkDisruptions";
    public static final String Coverage = "networkCoverage";
    public static final String Share = "networkShare";
    public static final String Satisfaction = "networkSatisfaction";
    public static final String Carrier = "networkCarrier";
    public static final String Wms = "wms";

    /** gegevens voor wms. **/
    public static class WmsSetting {
        public static final String Layers = "layers";
        public static final String Legenda = "legends";
        public static final String Region = "region";
        public static final String Region_lat = "lat";
        public static final String Region_long = "lng";
        public static final String Bounding = "bounding";
        public static final String Server = "server";

        public static final String Network = "network";
        public static final String Network_name = "name";
        public static final String Network_logo = "logo";
    }

	/**
	 * FILE is declared after the nested class, but it belongs to Setting itself and not to
	 * WmsSetting.
	 */
	public static final String FILE = "netwerksettings";
}
