/*
 * Holds one photo record: four strings set together by the constructor and changed one by one
 * through setters, with no checks or conversion.
 */
package in.nic.amrut;

/**
 * One uploaded photo of a project: the image as Base64, its entry date, caption and number.
 */
public class PhotoListBeanFile {

	/**
	 * All four values stay strings as given, the image included as its text encoding, so any
	 * parsing of the date or number is left to the caller.
	 */
	private String image, date, caption, photono;

	public PhotoListBeanFile(String image, String date, String caption, String photono) {
		this.image = image;
		this.date = date;
		this.caption = caption;
		this.photono = photono;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getPhotono() {
		return photono;
	}

	public void setPhotono(String photono) {
		this.photono = photono;
	}
}
