package in.nic.amrut;

/**
 * One project of a sector, as the project list of UploadPhoto reads it.
 */
public class ProjectNameBeanFile {

	private String projectname;

	public String getProjectname() {
		return projectname;
	}
}
