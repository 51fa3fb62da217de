/*
 * Checks a proposed new password against company rules held in system parameters, then writes its
 * encrypted form back into the PWDNUEVO field of the request. executeNormal finds the user and the
 * password, decrypts it and hands it to verifyPassword. verifyPassword applies one of two rule
 * sets: the USERHB set with its own length and numeric limits, or validatePass with a switch for
 * each rule. The fields minpassword, maxpassword and iterpassword are filled from parameters
 * during that step and read afterwards, so they must be loaded before validatePass and the history
 * check run. A failed rule throws a TorravioException.
 */
package com.torravio.security;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.crypto.Decrypt;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;
import com.torravio.hb.persistence.gene.TsystemparametercompanyKey;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.hb.persistence.safe.Tpassworduser;
import com.torravio.hb.persistence.safe.Treservedwordpassword;
import com.torravio.hb.persistence.safe.Tuser;
import com.torravio.hb.persistence.safe.TuserKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * Valida las caracteristicas del password ingresados
 */
public class ValidatePassword extends MaintenanceCommand
{

	private static final long serialVersionUID = 1L;

	/**
	 * Matches a reserved word equal to the entire password, with both sides lowered so case does
	 * not matter.
	 */
	private static final String HQL_RESERVEDWORD="FROM  com.torravio.hb.persistence.safe.Treservedwordpassword o where lower(o.pk) = lower(:word)";
	/**
	 * Newest history rows come first, which lets verifyRepeatedPassword limit the comparison to
	 * the latest iterpassword entries just by counting.
	 */
	private static final String HQL_PASSWORDUSER="FROM  com.torravio.hb.persistence.safe.Tpassworduser t WHERE t.pk.cusuario = :user ORDER BY t.pk.fhasta desc ";

	/**
	 * These keep 0 until verifyPassword loads them; iterpassword is loaded in both of its branches
	 * because the history check that follows reads it.
	 */
	private Integer minpassword=0;
	private Integer maxpassword=0;
	private Integer iterpassword=0;


	/**
	 * Validates the plain text, re-encrypts it and, when VALIDATE_REPEATED is on, rejects it if it
	 * equals one of the latest stored passwords; returns the same Detail with PWDNUEVO holding the
	 * encrypted value.
	 */
	public Detail executeNormal(Detail detail) throws Exception
	{
		String user=null;
		// When a USUARIO field is present, its value names the user whose names and history are
		// checked instead of the session user.
		Field fUser=detail.findFieldByName("USUARIO");
		if(fUser==null){
			//El Password es del mismo usuario que esta en session
			user= detail.getUser().toString();
		}else{
			user=(String)(fUser.getValue());
		}
		String newpassword=detail.getNewpassword();
		// A null or empty newpassword on the Detail falls back to the PWDNUEVO field; only when
		// that field is also absent does the request fail with SEC019.
		if(newpassword==null || newpassword.compareTo("")==0){
			Field field=detail.findFieldByName("PWDNUEVO");
			if(field==null){
				throw new TorravioException("SEC019", "EL PASSWORD INGRESADO NO ES VALIDO");
			}
			newpassword=(String)field.getValue();
		}

		//Decriptar el password
		Decrypt de=new Decrypt();
		// Length and pattern rules must see the plain text, so decryption comes first; the history
		// check compares encrypted values, so it matches only if encrypt gives the same output for
		// the same input as when the history was stored.
		newpassword= de.decrypt(newpassword);
		verifyPassword(detail, newpassword, user);
		//Encriptar el nuevo password
		newpassword= de.encrypt(newpassword);
		/*Verificar si el nuevo password pudo haber sido generado anteriormente*/
		if (getSystemBooleanParameter(detail.getCompany(), "VALIDATE_REPEATED") && verifyRepeatedPassword(user,newpassword)){
			throw new TorravioException("SEC040", "EL PASSWORD NO SE PUEDE REPETIR EN {0} CAMBIOS",new Object[]{iterpassword});
		}
		// findFieldByNameCreate adds PWDNUEVO when it was not sent; VerifyExpiredPassword reads
		// the encrypted value from this field after the call.
		detail.findFieldByNameCreate("PWDNUEVO").setValue(newpassword);
		return detail;
	}

	/**
	 * Runs the checks in a fixed order and throws on the first failure; each runs only when its
	 * switch is enabled. Example: with MINPASSWORD 8, the password "abc12" has length 5, so SEC035
	 * is thrown before any later rule is tried.
	 */
	public void validatePass(Integer company, String user, String newpassword) {
		if (getSystemBooleanParameter(company, "VALIDATE_MINPASS") && minpassword > newpassword.length()){
			throw new TorravioException("SEC035", "EL PASSWORD NO TIENE NUMERO MINIMO DE CARACTERES: {0}",new Object[]{minpassword});
		}
		if (getSystemBooleanParameter(company, "VALIDATE_MAXPASS") && newpassword.length() > maxpassword){
			throw new TorravioException("SEC020", "EL PASSWORD EXCEDE EL NUMERO MAXIMO DE CARACTERES: {0}",new Object[]{maxpassword});
		}
		if (getSystemBooleanParameter(company, "VALIDATE_NAMESPASS") && verifyUserPersonNames(user, newpassword)){
			throw new TorravioException("SEC008", "EL PASSWORD CONTIENE NOMBRES DEL USUARIO");
		}
		if (getSystemBooleanParameter(company, "VALIDATE_RESERVED") && verifyReservedWord(newpassword)){
			throw new TorravioException("SEC009", "EL PASSWORD CONTIENE PALABRAS RESERVADAS");
		}
		if (getSystemBooleanParameter(company, "VALIDATE_ALFANUMPASS") && !verifyAlphanumeric(newpassword)) {
			throw new TorravioException("SEC018", "EL PASSWORD NO TIENE COMBINACION ALFANUMERICA");
		}
		if (getSystemBooleanParameter(company, "VALIDATE_SPECIALPASS") && !verifySpecialCharacter(newpassword)) {
			throw new TorravioException("SEC019", "EL PASSWORD NO TIENE AL MENOS UN CARACTER ESPECIAL");
		}
	}

	/**
	 * Each lookup throws CTA010 when its parameter is missing, so all three must be defined even
	 * when the rules that use them are switched off.
	 */
	private void setPasswordParameters(Integer company) {
		this.minpassword=getSystemIntegerParameter(company, "MINPASSWORD");
		this.iterpassword=getSystemIntegerParameter(company, "ITERPASSWORD");
		this.maxpassword=getSystemIntegerParameter(company, "MAXPASSWORD");
	}

	/**
	 * Reads the current row, the one whose expiry is the default expiry timestamp, and converts
	 * its number with intValue; a missing row or null number throws CTA010.
	 */
	private Integer getSystemIntegerParameter(Integer company, String parameter){
		TsystemparametercompanyKey tspKey=new TsystemparametercompanyKey(company, parameter, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Tsystemparametercompany tsp=(Tsystemparametercompany)Helper.getBean(Tsystemparametercompany.class, tspKey);
		if(tsp!=null && tsp.getValornumerico() != null){
			return tsp.getValornumerico().intValue();
		}else{
			throw new TorravioException("CTA010", "EL PARÁMETRO DEL SISTEMA {0} NO ESTA DEFINIDO.",new Object[]{parameter});
		}
	}

	/**
	 * Among non-blank values only the text "1" gives true, so "0" or any other text switches the
	 * rule off.
	 */
	private boolean getSystemBooleanParameter(Integer company, String parameter){
		TsystemparametercompanyKey tspKey=new TsystemparametercompanyKey(company, parameter, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Tsystemparametercompany tsp=(Tsystemparametercompany)Helper.getBean(Tsystemparametercompany.class, tspKey);

		if(tsp!=null && !StringUtils.isBlank(tsp.getValortexto())){
			return "1".equals(tsp.getValortexto());
		}else{
			return true;//Si el valor es nulo entonces asume el por defecto, verdadero
		}
	}

	/*
	* Verificar si el password contiene palabras reservadas
	* */
	private boolean verifyReservedWord(String newpassword){
		UtilHB utilHB=new  UtilHB();
		utilHB.setSentence(HQL_RESERVEDWORD);
		utilHB.setString("word", newpassword);
		List<Treservedwordpassword> listReservedWord = utilHB.getList(false);
		return !listReservedWord.isEmpty();
	}

	/*
	* Verificar si en los ultimos cambios de password fue el mismo
	* */
	private boolean verifyRepeatedPassword(String user, String newpassword) throws Exception {
		UtilHB utilHB=new  UtilHB();
		utilHB.setSentence(HQL_PASSWORDUSER);
		utilHB.setString("user", user);
		List<Tpassworduser> list = utilHB.getList(false);
		int cont=0;
		for (Tpassworduser passworduser : list) {
			cont++;
			if (cont<=iterpassword && passworduser.getPassword().equals(newpassword)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Verifica si el password no contenga los nombres de la persona y el usuario
	 */
	private boolean verifyUserPersonNames(String user, String newpassword){
		TuserKey tuKey=new TuserKey(user, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Tuser tu=(Tuser) Helper.getBean(Tuser.class, tuKey);

		if(tu!=null){
			TpersonKey tpKey=new TpersonKey(tu.getCpersona(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			Tperson tp=(Tperson)Helper.getBean(Tperson.class, tpKey);

			return (verifyName(user,newpassword)
					|| verifyName(tu.getAlias(),newpassword)
					|| verifyName(tp.getNombrelegal(),newpassword)
					|| verifyName(tp.getNombrepreferido(),newpassword));
		}
		return false;
	}

	/**
	 * Divide el nombre y apellido para verificar si se encuentra en el password
	 */
	private boolean verifyName(String text, String newpassword) {
		if(StringUtils.isBlank(text)){
			return false;
		}
		for(String part : text.split("\\s+")){
			// Leading whitespace yields an empty first piece; it must be skipped because an empty
			// string is contained in every password.
			if(!StringUtils.isNotBlank(part)){
				continue;
			}
			if(newpassword.toLowerCase().contains(part.toLowerCase())){
				TorravioLogger.getLogger().info("NAME: |"+part+"| "+text);
			    return true;
			}
		}
		return false;
	}

	/*
	 * Verifica si el password solo es numerico
	 * */
	private boolean verifyOnlyNumeric(String newpassword)
 	{
		// matches requires the whole password to be digits; the * also lets an empty password
		// pass.
		Pattern p = Pattern.compile("[0-9]*");
		Matcher m = p.matcher(newpassword);
		return m.matches();
	 }

    /**
     * Verifica si el password cumple con la combinacion alfanumerica
     */
    public boolean verifyAlphanumeric(String newpassword)
    {
    	//Patron para validar el password alfa numerico al inicio al final
    	Pattern p = Pattern.compile(".*[A-Za-z]+.*[0-9]+.*|.*[0-9]+.*[A-Za-z]+.*|.*[A-Za-z]+.*[0-9]+.*[A-Za-z]+.*|.*[0-9]+.*[A-Za-z]+.*[0-9]+.*");
    	// The last two alternatives are covered by the first two, so the result is true when the
    	// password holds at least one ASCII letter and one digit in any order. Example: "abc123"
    	// passes, "abcdef" fails.
    	Matcher m = p.matcher(newpassword);
        return m.matches();
    }

    /**
     * Verifica si el password cumple con la combinacion caracter especial
     */
    public boolean verifySpecialCharacter(String newpassword)
    {
    	//En esta Regex se pueden agregar los caracteres especiales que se requiera
    	Pattern p = Pattern.compile(".*[^A-Za-z0-9]+.*");
        // Any character outside ASCII letters and digits counts as special, including a space or
        // an accented letter. Example: "abc1!" passes, "abc12" fails.
        Matcher m = p.matcher(newpassword);
        return m.matches();
    }

    @Override
    public Detail executeReverse(Detail detail) throws Exception {
        return detail;
    }
    
    /**
     * A USERHB field selects limits from MINPASSWORDHB, MAXPASSWORDHB and ONLYNUMPASSWORDHB, all
     * of which must be defined; the VALIDATE_MINPASS and VALIDATE_MAXPASS switches still decide
     * whether the length limits apply.
     */
    private void verifyPassword(Detail detail, String newpassword, String user) throws Exception {
        if (detail.findFieldByName("USERHB") != null) {
            Integer minPasswordHB = getSystemIntegerParameter(detail.getCompany(), "MINPASSWORDHB");
            Integer maxPasswordHB = getSystemIntegerParameter(detail.getCompany(), "MAXPASSWORDHB");
            Integer onlyNumericPasswordHB = getSystemIntegerParameter(detail.getCompany(), "ONLYNUMPASSWORDHB");
            // Loaded here because this branch skips setPasswordParameters, yet the history check
            // in executeNormal reads it afterwards.
            this.iterpassword = getSystemIntegerParameter(detail.getCompany(), "ITERPASSWORD");
            if (getSystemBooleanParameter(detail.getCompany(), "VALIDATE_MINPASS")
                    && newpassword.length() < minPasswordHB) {
                throw new TorravioException("SEC007", "EL PASSWORD NO TIENE NUMERO MINIMO DE CARACTERES: {0}",
                        new Object[] { minPasswordHB });
            }
            if (getSystemBooleanParameter(detail.getCompany(), "VALIDATE_MAXPASS")
                    && newpassword.length() > maxPasswordHB) {
                throw new TorravioException("SEC020", "EL PASSWORD EXCEDE EL NUMERO MAXIMO DE CARACTERES: {0}",
                        new Object[] { maxPasswordHB });
            }
            // ONLYNUMPASSWORDHB 0 demands letters and digits, 1 demands digits only, and any other
            // value skips both pattern checks.
            if (onlyNumericPasswordHB == 0 && !verifyAlphanumeric(newpassword)) {
                throw new TorravioException("SEC018", "EL PASSWORD NO TIENE COMBINACION ALFANUMERICA");
            }
            if (onlyNumericPasswordHB == 1 && !verifyOnlyNumeric(newpassword)) {
                throw new TorravioException("SEC041", "EL PASSWORD NO TIENE COMBINACION SOLO NUMERICA");
            }
        } else {
            setPasswordParameters(detail.getCompany());
            validatePass(detail.getCompany(), user, newpassword);
        }
    }

}
