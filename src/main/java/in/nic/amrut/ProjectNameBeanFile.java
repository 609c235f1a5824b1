/*
 * Holds one project row, filled field by field from the project-list reply. Its codes go back
 * unchanged with each upload and in the ResultPage intent.
 */
package in.nic.amrut;

/**
 * One project of a sector, as the project list of UploadPhoto reads it. A Spinner's drop-down
 * rows show toString(), so it gives the project name.
 */
public class ProjectNameBeanFile {

	/**
	 * No constructor sets these, so each field is null until its setter runs.
	 */
	private String projectid, projectname, statecode, districtcode, ulbcode;

	public String getProjectid() {
		return projectid;
	}

	public void setProjectid(String projectid) {
		this.projectid = projectid;
	}

	public String getProjectname() {
		return projectname;
	}

	public void setProjectname(String projectname) {
		this.projectname = projectname;
	}

	public String getStatecode() {
		return statecode;
	}

	public void setStatecode(String statecode) {
		this.statecode = statecode;
	}

	public String getDistrictcode() {
		return districtcode;
	}

	public void setDistrictcode(String districtcode) {
		this.districtcode = districtcode;
	}

	public String getUlbcode() {
		return ulbcode;
	}

	public void setUlbcode(String ulbcode) {
		this.ulbcode = ulbcode;
	}

	@Override
	public String toString() {
		// Null until setProjectname has run.
		return projectname;
	}
}
