/*
 * Collects string and raw resource ids from the generated R class into two nested holders of
 * public static final int constants, StringIds and RawIds, letting other code name a resource
 * through ResourceIds.StringIds or ResourceIds.RawIds.
 */
package app.resourceids;

import com.obvetec.app.R;

/**
 * This class contains all resource ids for strings and raw resources.
 *
 */
public final class ResourceIds {

	/**
	 * String resource ids.
	 */
	public static final class StringIds {
		
		/**
		 * Each constant holds the same id as the R.string field it is set from, so
		 * Context.getString on it returns that string resource.
		 */
		public final static int Disconnect = R.string.Disconnect;
		public  final static int connectedto = R.string.connectedto;
		public  final static int connecting = R.string.connecting;
		public  final static int connectionError = R.string.connectionError;
		public  final static int connection_lost = R.string.connection_lost;
		public  final static int dateFormat = R.string.dateFormat;
		public  final static int disconnected = R.string.disconnected;
		public  final static int disconnecting = R.string.disconnecting;

        public  final static int no_status = R.string.no_status;
		public  final static int history = R.string.history;
		public  final static int notifyTitle = R.string.notifyTitle;
		public  final static int notifyTitle_connectionLost = R.string.notifyTitle_connectionLost;
		public  final static int publish = R.string.publish;
		public  final static int subscribe = R.string.subscribe;
		public  final static int subscribed = R.string.subscribed;
		public  final static int title_activity_history = R.string.title_activity_history;
		public  final static int title_activity_subscribe = R.string.title_activity_subscribe;
		public  final static int topic = R.string.topic;
		/**
		 * The field name and the resource name it reads differ in spelling, so renaming either
		 * side means editing this line as well.
		 */
		public  final static int toast_disconnected = R.string.toast_disconneted;
        public  final static int toast_pub_failed = R.string.toast_pub_failed;
        public  final static int toast_pub_success = R.string.toast_pub_success;
        public  final static int toast_sub_failed = R.string.toast_sub_failed;
        public  final static int toast_sub_success = R.string.toast_sub_success;

        public final static int token = R.string.token;

        public final static int app_name = R.string.app_name;

	}
	
	/**
	 * Raw resource ids.
	 */
	public static final class RawIds {
		
		/**
		 * These ids refer to files under res/raw, and each is the value Resources.openRawResource
		 * takes to open that file as a stream.
		 */
		public final static int ca = R.raw.ca;
		public  final static int client = R.raw.client;
		public  final static int mqttca = R.raw.mqttca;
		public  final static int mqttclient = R.raw.mqttclient;
	}	
}
