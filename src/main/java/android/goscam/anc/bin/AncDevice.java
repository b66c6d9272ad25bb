/*
 * Represents one device record with its id, P2P address, MAC, name, login credentials and three
 * int fields: service, enable and rights. The constructor sets every field except the MAC, which
 * stays null until setDevMAC is called. Equality depends only on devId, so two records with the
 * same id compare equal even when their names or rights differ. toString reports every field
 * except rights.
 */
package android.goscam.anc.bin;

public class AncDevice {
	private String devId;
	private String p2pIp;
	private String devMAC;
	private String devName;
	private String devUsr;
	private String devPasswd;
	private int service;
	private int enable;
	private int rights;
	
	/**
	 * p2pIp comes before devId, and both are Strings, so swapping the two arguments still compiles
	 * but stores each value in the other field.
	 */
	public AncDevice(String p2pIp, String devId, String devName, String devUsr, String devPasswd, int service, int enable, int rights){
		super();
		this.p2pIp = p2pIp;
		this.devId = devId;
		this.devName = devName;
		this.devUsr = devUsr;
		this.devPasswd = devPasswd;
		this.service = service;
		this.enable = enable;
		this.rights = rights;
	}
	
	public String getDevId() {
		return devId;
	}
	
	public AncDevice setDevId(String devId) {
		this.devId = devId;
		return this;
	}
	
	public String getP2pIp() {
		return p2pIp;
	}
	
	public AncDevice setP2pIp(String p2pIp) {
		this.p2pIp = p2pIp;
		return this;
	}
	
	public String getDevMAC() {
		return devMAC;
	}
	
	public AncDevice setDevMAC(String devMAC) {
		this.devMAC = devMAC;
		return this;
	}
	
	public String getDevUsr() {
		return devUsr;
	}
	
	public AncDevice setDevUsr(String devUsr) {
		this.devUsr = devUsr;
		return this;
	}
	
	public String getDevPasswd() {
		return devPasswd;
	}
	
	public AncDevice setDevPasswd(String devPasswd) {
		this.devPasswd = devPasswd;
		return this;
	}
	
	public String getDevName() {
		return devName;
	}
	
	public AncDevice setDevName(String devName) {
		this.devName = devName;
		return this;
	}
	
	public int getEnable() {
		return enable;
	}
	
	public AncDevice setEnable(int enable) {
		this.enable = enable;
		return this;
	}
	
	public int getService() {
		return service;
	}
	
	public AncDevice setService(int service) {
		this.service = service;
		return this;
	}
	
	@Override
	public boolean equals(Object object) {
		if(object == null || !(object instanceof AncDevice)) {
			return false;
		}
		// The receiver's devId must be non-null. A null devId on the argument only makes the
		// result false.
		return devId.equals(((AncDevice)object).devId);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(getClass().getSimpleName()).append(": ");
		sb.append("devId=").append(devId);
		sb.append(", devName=").append(devName);
		sb.append(", p2pIp=").append(p2pIp);
		sb.append(", devUsr=").append(devUsr);
		sb.append(", devPasswd=").append(devPasswd);
		sb.append(", devMAC=").append(devMAC);
		sb.append(", service=").append(service);
		sb.append(", enable=").append(enable);
		return sb.toString();
	}
	
	// Rights value 0 marks the owner of the device.
	public boolean isDevOwner() {
		// Any other value, including a negative one, returns false.
		return rights == 0;
	}
	
	public int getRights() {
		return rights;
	}
	
	/**
	 * Returns void, unlike the other setters, so it cannot be used in a chain.
	 */
	public void setRights(int rights) {
		this.rights = rights;
	}
}
