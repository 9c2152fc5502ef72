package unnamed;

/**
 * One linked app from the JSON list. Gson stores lists of it in preferences by these field names.
 */
public class AppItem {

	/**
	 * Renaming these fields stops Gson from reading lists already stored in preferences.
	 */
	String appName;
	String appLink;
	String accountLink;
	String appIcon;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppLink() {
		return appLink;
	}

	public void setAppLink(String appLink) {
		this.appLink = appLink;
	}

	public void setAccountLink(String accountLink) {
		this.accountLink = accountLink;
	}

	public String getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(String appIcon) {
		this.appIcon = appIcon;
	}
}
