/*
 * An IntentService under the name "IpCameraService"; each intent it receives is accepted and
 * nothing is done with it.
 */
package android.goscam.media.ipc;

import android.app.IntentService;
import android.content.Intent;

/**
 * Ipc Camera Service.
 */
public class IpCameraService extends IntentService {

	public IpCameraService() {
		this("IpCameraService");
	}

	public IpCameraService (String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
	}

}
