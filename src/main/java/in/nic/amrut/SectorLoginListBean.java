/*
 * Holds one user's login, name, designation, mobile number, email ID and sector list description
 * as plain strings. Each field has a getter and a setter, there is no validation, and every field
 * starts null until it is set.
 */
package in.nic.amrut;

public class SectorLoginListBean {
	
	/**
	 * Setters store the argument as given, so null or empty values pass through unchanged.
	 */
	private String UserLogin, UserName, UserDesignation,UserMobileNo,UserEmailID,UserSectorListDesc;

	public String getUserLogin() {
		return UserLogin;
	}

	public void setUserLogin(String userLogin) {
		UserLogin = userLogin;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getUserDesignation() {
		return UserDesignation;
	}

	public void setUserDesignation(String userDesignation) {
		UserDesignation = userDesignation;
	}

	public String getUserMobileNo() {
		return UserMobileNo;
	}

	public void setUserMobileNo(String userMobileNo) {
		UserMobileNo = userMobileNo;
	}

	public String getUserEmailID() {
		return UserEmailID;
	}

	public void setUserEmailID(String userEmailID) {
		UserEmailID = userEmailID;
	}

	public String getUserSectorListDesc() {
		return UserSectorListDesc;
	}

	public void setUserSectorListDesc(String userSectorListDesc) {
		UserSectorListDesc = userSectorListDesc;
	}

}
