/*
 * Lists the user types, each with a short code, a display name and a flag that marks it as
 * internet banking. getValue maps a code to its name, and getIBankingUserTypes returns the flagged
 * types.
 */
package com.torravio.security;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;

public enum UserTypes {

	ECG("ECG", "EMPLEADO COMPAÑIA GRUPO", false),
	CLI("CLI", "CLIENTE", false),
	TER("TER", "TERCERO", false),
	PRO("PRO", "PROVEEDOR", false),
	OTH("OTH", "OTROS SISTEMAS AUTORIZADOS", false),
	OBA("OBA", "CLIENTE OFFICEBANKING", true),
	HBA("HBA", "HOME BANKING", true);

	
	private String code;
	private String name;
	private boolean iBanking;

	private UserTypes(String code, String name, boolean iBanking) {

		this.code = code;
		this.name = name;
		this.iBanking = iBanking;
	}

	public String getCode() {

		return this.code;
	}

	public String getName() {

		return this.name;
	}
	
	public boolean isIBanking() {
	
		return this.iBanking;
	}

	public static String getValue(String code) {

		String name = null;
		// Scans every constant and returns the name of the match, or null when no code matches. A
		// null code throws NullPointerException.
		for (UserTypes ut : UserTypes.values()) {
			if (code.equals(ut.getCode()))
				name = ut.getName();
		}
		return name;
	}
	
	public static List<UserTypes> getIBankingUserTypes() {
		// Filters the constants by the flag, which yields OBA and HBA.
		return (List<UserTypes>) CollectionUtils.select(Arrays.asList(UserTypes.values()), 
				new Predicate() {
			
			@Override
			public boolean evaluate(Object o) {
				return ((UserTypes)o).isIBanking();
			}
		});
	}

}
