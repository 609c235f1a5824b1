/*
 * Accepts a non-null string that matches the platform e-mail pattern, which needs at least one
 * dotted part after the domain; null gives false, not an exception.
 */
package in.nic.amrut;

import android.util.Patterns;

/**
 * Checks the e-mail address of the create-login form.
 */
public class Validator {

	public boolean validateEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
