/*
 * Maps a web login made with a card or identity number to a platform user through the
 * Tuseribanking table, and creates that user the first time. When the RUC field is null, the card
 * row is found by the request's user value; otherwise it is found by the TARJETA field, and cards
 * starting with CARD_PREFIX also run VerifyUser and VerifyPassword. On first use, each branch
 * builds a user id and writes it back to the card row. It then saves matching Tuser,
 * Tpassworduser, Tusercompanyid and Tusercompany rows. The private helpers run the HQL lookups,
 * and the resolved user, and usually a password, are returned in the Detail.
 */
package com.torravio.security;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.crypto.Decrypt;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.gene.Terminal;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.hb.persistence.safe.Tpassworduser;
import com.torravio.hb.persistence.safe.TpassworduserKey;
import com.torravio.hb.persistence.safe.Tuser;
import com.torravio.hb.persistence.safe.TuserKey;
import com.torravio.hb.persistence.safe.Tusercompany;
import com.torravio.hb.persistence.safe.TusercompanyKey;
import com.torravio.hb.persistence.safe.Tusercompanyid;
import com.torravio.hb.persistence.safe.TusercompanyidKey;
import com.torravio.hb.persistence.safe.Tuseribanking;

public class HomeBankingUser extends SecurityCommand {

	private static final long serialVersionUID = 1L;

	/**
	 * Compared with the first four characters of TARJETA. It decides whether an existing user gets
	 * a derived password or goes through VerifyUser and VerifyPassword.
	 */
	private static final String CARD_PREFIX="9999";

	/**
	 * Matches on company, card number and the default expiry timestamp, so only the current
	 * version of a card row is found.
	 */
	private static final String HQL_HOMEBANKING = "SELECT o " + 
												"FROM com.torravio.hb.persistence.safe.Tuseribanking o " +
												"WHERE " +
												" o.pk.cpersona_compania = :cpersona_compania AND " +
												"   o.pk.numerotarjeta = :numerotarjeta AND " +
												"   o.pk.fhasta = :fhasta ";
	
	/**
	 * Yields one more than the highest ccodigousuario across all Tusercompany rows, counting null
	 * codes as 0; for example, a highest code of 41 gives 42.
	 */
	private static final String HQL_USERCODE = "SELECT MAX(COALESCE(o.ccodigousuario,0))+1 " +
											   "FROM com.torravio.hb.persistence.safe.Tusercompany o";
	
	/**
	 * Counts the person's current Tuser rows and adds 1, giving the sequence number appended to a
	 * generated user id; for example, two existing users give 3.
	 */
	private static final String HQL_PERSON =  "SELECT COUNT(o.pk.cusuario)+1 " +
											  "FROM com.torravio.hb.persistence.safe.Tuser o " +
											  "WHERE  " +
											  "  o.cpersona = :cpersona AND " +
											  "   o.pk.fhasta = :fhasta ";
	
	/**
	 * Finds the current Terminal row registered for one IP address.
	 */
	private static final String HQL_TERMINAL = "SELECT o " + 
											   "FROM com.torravio.hb.persistence.gene.Terminal o " +
											   "WHERE  " +
											   "o.ipaddress = :ipaddress AND " +
											   "   o.pk.fhasta = :fhasta " ;
	
	@Override
	public Detail execute(Detail detail) throws Exception {
		
		Integer cpersona_compania = detail.getCompany();
		String  tarjeta_dni = detail.getUser();
		// A null RUC selects the branch that looks up the card by the request's user value; any
		// other value selects the TARJETA branch.
		String  ruc=(String)detail.findFieldByNameCreate("RUC").getValue();
		String tarjeta=(String)detail.findFieldByNameCreate("TARJETA").getValue();
		Decrypt decrypt=new Decrypt();
		
		// A null channel is processed like WEB; any other channel returns the Detail untouched,
		// before any lookup or write.
		if (detail.getChannel() != null && detail.getChannel().compareTo("WEB") != 0)
			return detail;
		
		/*Leemos los datos default de Home Banking*/
		PropertiesHandler properties=new PropertiesHandler("security");

		if (ruc==null)
		{
		   /*Consultamos si la tarjeta dni definida existe en la tabla TUSERIBANKING*/
		   Tuseribanking userHomeBanking=this.getUserHomeBanking(cpersona_compania, tarjeta_dni);
		   if (userHomeBanking == null)
		  		throw new TorravioException("SEC045","TARJETA NO DEFINIDA EN TUSERIBANKING",new Object[]{});
		   
		   /*Verificamos si el usuario  esta en la tarjeta dni se graba en el datamember y 
		    * el password seria el mismo usuario y termina la ejecución del comando*/  
		   if ( userHomeBanking.getCusuario() != null && 
		  	   userHomeBanking.getCusuario().compareTo("") != 0)
		   {
			  detail.setUser(userHomeBanking.getCusuario());
			  // Needs TARJETA non-null and at least four characters long. Without the prefix, the
			  // password is the encrypted user id, the same value provisioning stores; with the
			  // prefix, no password is set here.
			  if (tarjeta.substring(0,4).compareTo(CARD_PREFIX)!=0)
				  detail.setPassword(decrypt.encrypt(userHomeBanking.getCusuario()));
		   }
		   else
		   {
		      /*En caso de no estar registrado se asigna un usuario a la tarjeta home banking*/
		      Long numberuser= this.getNumberUser(userHomeBanking.getPk().getCpersona());
		  
		      /*Buscamos los datos de la persona mediante cpersona/compania*/
		      TpersonKey personKey = new TpersonKey(userHomeBanking.getPk().getCpersona(),
					                                ApplicationDates.getDefaultExpiryTimestamp());
		      
		    	// The person is read at the default expiry timestamp. A missing person, legal name
		    	// or identification stops with SEC027 before anything has been written.
		    	Tperson person=Helper.getSession().get(Tperson.class, personKey);
		    	if(person==null || person.getNombrelegal()==null || person.getIdentificacion()==null)
		    		throw new TorravioException("SEC027","DATOS DE LA PERSONA NO DEFINIDOS",new Object[]{});
		    	
		    	/*Formar usuario identificacion + codigo*/
		    	String identificacion=person.getIdentificacion().trim();
		    	// The trimmed identification is cut to eight characters before the sequence number
		    	// is appended; for example, "1712345678" with number 3 gives "171234563".
		    	if(identificacion.length()>8)
		    		identificacion=identificacion.substring(0,8);
		    	String cusuario=identificacion+numberuser;
		    	
		    	/*El password en este momento el password para el HomeBanking es el mismo usuario*/
		    	String password=decrypt.encrypt(cusuario);
		    	String nombrelegal=person.getNombrelegal();
		    	// Keeps only the first word of the legal name, then caps it at 18 characters; for
		    	// example, "ABCDE FGHIJ" becomes "ABCDE".
		    	if(nombrelegal.indexOf(" ")>=0)
		    		nombrelegal=nombrelegal.substring(0, nombrelegal.indexOf(" "));
		    	if(nombrelegal.length()>18)
		    		nombrelegal=nombrelegal.substring(0,18);
		    	/*Actualizamos al usuario en la tabla TUSERIBANKING*/
		    	userHomeBanking.setCusuario(cusuario);
		    	// The card row must hold the new id before the Detail is updated below, because
		    	// detail.setUser reads it back from this object.
		    	Helper.saveOrUpdate(userHomeBanking);
		    	
		    	/*Insertamos en Tuser*/
		    	TuserKey userKey=new TuserKey(cusuario,ApplicationDates.getDefaultExpiryTimestamp());
		    	// Keyed at the default expiry timestamp, the same version that every lookup in
		    	// this command uses.
		    	Tuser user=new Tuser(userKey,ApplicationDates.getInstance().getDataBaseTimestamp(),"CLI",
		    			             nombrelegal,"ACT",detail.getLanguage());
		    	user.setCpersona(userHomeBanking.getPk().getCpersona());
		    	user.setEsoficial("0");
		    	user.setEscajero("0");
		    	user.setNumerodiasvigencia(200);
		    	user.setPermitecambio("1");
		    	user.setAceptado("0");
		    	user.setEsboveda("0");
		    	Helper.save(user);

		    	/*Insertamos en Tpassworduser*/
		    	TpassworduserKey passworduserKey=new TpassworduserKey(cusuario,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		    	// The stored password is the encrypted user id, and its expiry is set to the
		    	// default expiry timestamp. A non-null expiry is what the prefixed-card path
		    	// checks before it raises SEC055.
		    	Tpassworduser passworduser=new Tpassworduser(passworduserKey,ApplicationDates.getDBTimestamp(),password);
		    	passworduser.setFcaducidadpassword(ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		    	Helper.save(passworduser);

		    	// One code is fetched and shared, so the Tusercompanyid and Tusercompany rows
		    	// carry the same value.
		    	Integer usercode=this.getUserCode();
		    	/*Insertamos en Tusercompanyid*/
		    	TusercompanyidKey  usercompanyidKey=new TusercompanyidKey(userHomeBanking.getPk().getCpersona_compania(),cusuario);
		    	Tusercompanyid usercompanyid=new Tusercompanyid(usercompanyidKey,usercode);
		    	Helper.save(usercompanyid);

		    	/*Insertamos en Tusercompany*/
		    	TusercompanyKey  usercompanyKey=new TusercompanyKey(userHomeBanking.getPk().getCpersona_compania(),
               		                                                cusuario,
               		                                                ApplicationDates.getDefaultExpiryTimestamp());
		    	Tusercompany  usercompany=new Tusercompany(usercompanyKey,
                                                            ApplicationDates.getInstance().getDataBaseTimestamp(),
                                                            10,usercode);
		    	// Branch and office come from the person's intake fields; the role is the integer
		    	// under "crol.homebanking" in the security properties.
		    	usercompany.setCsucursal(person.getCsucursal_ingreso());
		    	usercompany.setCoficina(person.getCoficina_ingreso());
		    	usercompany.setCrol(properties.getIntValue("crol.homebanking"));
		    	Helper.save(usercompany);

		    	/*Se actualiza en DATAMEMBER*/
		    	detail.setUser(userHomeBanking.getCusuario());
		    	// The Detail now carries the new user id and the same encrypted value saved in
		    	// Tpassworduser.
		    	detail.setPassword(password);              		 
		   }
		}
		else
		{
			/*Consultamos si la tarjeta definida existe en la tabla TUSERIBANKING*/
			Tuseribanking userOfficeBanking=this.getUserHomeBanking(cpersona_compania, tarjeta);
			// Unlike the first branch, this lookup uses the TARJETA value rather than the
			// request's user value.
			if (userOfficeBanking == null)
				throw new TorravioException("SEC045","TARJETA NO DEFINIDA EN TUSERIBANKING",new Object[]{});
			
			/*Verificamos si el usuario  esta en la tarjeta dni se graba en el datamember y el password seria el mismo usuario y termina la ejecución del comando*/  
			if ( userOfficeBanking.getCusuario() != null && 
				 userOfficeBanking.getCusuario().compareTo("") != 0)
			{
				detail.setUser(userOfficeBanking.getCusuario());
				if (tarjeta.substring(0,4).compareTo(CARD_PREFIX)!=0)
				  detail.setPassword(decrypt.encrypt(userOfficeBanking.getCusuario()));
				else
				{
					detail.setUser(userOfficeBanking.getCusuario());
					detail.setTerminal(this.getTerminal("0.0.0.0"));
	                VerifyUser verifyuser_cmd=new VerifyUser();
	                try
	                {
	                  verifyuser_cmd.execute(detail);  
	                }
	                catch (TorravioException fe)
	                {
	                	// Rethrows a VerifyUser failure with the same code, replacing each match
	                	// of the user id in the message with the row's emboss value. That value is
	                	// set to the request's user value at provisioning; replaceAll reads the
	                	// user id as a regular expression.
	                	throw new TorravioException(fe.getCode(),
                    							   fe.getMessage().replaceAll(userOfficeBanking.getCusuario(),userOfficeBanking.getEmboss()),
	            							       fe,
	            							       new Object[]{});  	
	                }
	                VerifyPassword verifypassword_cmd= new VerifyPassword();
	                verifypassword_cmd.execute(detail);
	                 
	                /*Verificando el password*/
	                TpassworduserKey passworduserKey = new TpassworduserKey(userOfficeBanking.getCusuario(),
	                                                                        ApplicationDates.getDefaultExpiryTimestamp());
	                Tpassworduser passworduser = Helper.getSession().get(Tpassworduser.class,
	                                                                                    passworduserKey);
	            	// After both checks pass, a null password expiry on the current Tpassworduser
	            	// row stops the login with SEC055.
	            	if (passworduser.getFcaducidadpassword() == null)
	            		throw new TorravioException("SEC055","Crear clave de 6 digitos",new Object[]{});	                 
				}  
			  
			}
			else
			{
		      /*Buscamos los datos de la persona mediante cpersona/compania*/
		      TpersonKey personKey = new TpersonKey(userOfficeBanking.getPk().getCpersona(),
					                                ApplicationDates.getDefaultExpiryTimestamp());
		      
		    	Tperson person=Helper.getSession().get(Tperson.class, personKey);
		    	if(person==null || person.getNombrelegal()==null || person.getIdentificacion()==null)
		    		throw new TorravioException("SEC027","DATOS DE LA PERSONA NO DEFINIDOS",new Object[]{});
		    	
		    	/*Formar usuario socio*/
		    	String cusuario=tarjeta.substring(4,16);
		    	
		    	/*El password en este momento el password para el HomeBanking es el mismo usuario*/
		    	String password=decrypt.encrypt(cusuario);
		    	String nombrelegal=person.getNombrelegal();
		    	if(nombrelegal.indexOf(" ")>=0)
		    		nombrelegal=nombrelegal.substring(0, nombrelegal.indexOf(" "));
		    	if(nombrelegal.length()>18)
		    		nombrelegal=nombrelegal.substring(0,18);
		    	/*Actualizamos al usuario en la tabla TUSERIBANKING*/
		    	userOfficeBanking.setCusuario(cusuario);
		    	// Emboss keeps the request's user value so that VerifyUser failures can show it in
		    	// place of the generated id.
		    	userOfficeBanking.setEmboss(tarjeta_dni);
		    	Helper.saveOrUpdate(userOfficeBanking);
		    	
		    	/*Insertamos en Tuser*/
		    	TuserKey userKey=new TuserKey(cusuario,ApplicationDates.getDefaultExpiryTimestamp());
		    	Tuser user=new Tuser(userKey,ApplicationDates.getInstance().getDataBaseTimestamp(),"CLI",
		    			             nombrelegal,"ACT",detail.getLanguage());
		    	user.setCpersona(userOfficeBanking.getPk().getCpersona());
		    	user.setEsoficial("0");
		    	user.setEscajero("0");
		    	user.setNumerodiasvigencia(200);
		    	user.setPermitecambio("1");
		    	user.setAceptado("0");
		    	user.setEsboveda("0");
		    	Helper.save(user);

		    	/*Insertamos en Tpassworduser*/
		    	TpassworduserKey passworduserKey=new TpassworduserKey(cusuario,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		    	Tpassworduser passworduser=new Tpassworduser(passworduserKey,ApplicationDates.getDBTimestamp(),password);
		    	passworduser.setFcaducidadpassword(ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		    	Helper.save(passworduser);

		    	Integer usercode=this.getUserCode();
		    	/*Insertamos en Tusercompanyid*/
		    	TusercompanyidKey  usercompanyidKey=new TusercompanyidKey(userOfficeBanking.getPk().getCpersona_compania(),cusuario);
		    	Tusercompanyid usercompanyid=new Tusercompanyid(usercompanyidKey,usercode);
		    	Helper.save(usercompanyid);

		    	/*Insertamos en Tusercompany*/
		    	TusercompanyKey  usercompanyKey=new TusercompanyKey(userOfficeBanking.getPk().getCpersona_compania(),
               		                                                cusuario,
               		                                                ApplicationDates.getDefaultExpiryTimestamp());
		    	Tusercompany  usercompany=new Tusercompany(usercompanyKey,
                                                            ApplicationDates.getInstance().getDataBaseTimestamp(),
                                                            10,usercode);
		    	usercompany.setCsucursal(person.getCsucursal_ingreso());
		    	usercompany.setCoficina(person.getCoficina_ingreso());
		    	// The rows match the other branch, except that the role is read from
		    	// "crol.officebanking".
		    	usercompany.setCrol(properties.getIntValue("crol.officebanking"));
		    	Helper.save(usercompany);

		    	/*Se actualiza en DATAMEMBER*/
		    	detail.setUser(userOfficeBanking.getCusuario());
		    	detail.setPassword(password);              		                  
			}
		}

		return detail;
	}
	
	/**
	 * Returns the current card row for the company and card number; both callers raise SEC045 when
	 * it is null.
	 */
	private Tuseribanking getUserHomeBanking(Integer cpersona_compania,
                                             String numerotarjeta) throws Exception
	{
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_HOMEBANKING);
		utilHB.setInteger("cpersona_compania", cpersona_compania);
		utilHB.setString("numerotarjeta", numerotarjeta);
		utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		
		return (Tuseribanking) utilHB.getObject();
	}

	private Integer getUserCode() throws Exception
	{
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_USERCODE);
		return (Integer)utilHB.getObject();
	}
	
	/**
	 * Returns the HQL count plus one as a Long, used as the numeric suffix of a generated user id.
	 */
	private Long getNumberUser(Integer cpersona) throws Exception
	{
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_PERSON);
		utilHB.setInteger("cpersona", cpersona);
		utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		return (Long)utilHB.getObject();
	}
	
	/**
	 * Returns the cterminal key of the current terminal at the given address, or null when no row
	 * matches.
	 */
	private String getTerminal(String ipaddress) throws Exception
	{
		Terminal terminal = null;
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_TERMINAL);
		utilHB.setString("ipaddress",ipaddress);
		utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		terminal = (Terminal) utilHB.getObject();
		if (terminal != null)
			return terminal.getPk().getCterminal();
		else
			return null;		
	}
}
