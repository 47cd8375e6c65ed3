/*
 * Holds the data for one mod: title, description, image name and file name, each read and set
 * through plain accessors. The title is the key matched against the favourites string and passed
 * to the mod screen.
 */
package median.mediaevalist.mellifluen.modfrgs;

public class OASV_MODEL  {

	protected String oavs_mTitle;
	protected String oavs_mDesc, oavs_mImage, oavs_mFile;

	public String getOavs_mTitle() {
		return oavs_mTitle;
	}
	public void setOavs_mTitle(String oavs_vTitle) {
		this.oavs_mTitle = oavs_vTitle;
	}
	public void setOavs_mDesc(String oavs_vDesc) {
		this.oavs_mDesc = oavs_vDesc;
	}

	public String getOavs_mImage() {
		return oavs_mImage;
	}

	public void setOavs_mImage(String oavs_mImage) {
		this.oavs_mImage = oavs_mImage;
	}

	public String getOavs_mFile() {
		return oavs_mFile;
	}

	public void setOavs_mFile(String oavs_mFile) {
		this.oavs_mFile = oavs_mFile;
	}

	public String getOavs_mDesc() {
		return oavs_mDesc;
	}
}
