package com.torravio.security;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.safe.Tuser;
import com.torravio.hb.persistence.safe.TuserKey;
import com.torravio.processor.bijection.In;

/**
 * Verify if this is the first login of the user
 */

public class VerifyFirstLogin extends SecurityCommandNG
{

	@In
	private Detail detail;

    public void execute() throws Exception
    {
    	//Get credentials
		String user = detail.getUser();
		// A parameter of "1" marks the response instead of throwing. Any other value, including
		// null, throws on a first login.
		boolean noException = "1".equals(this.getParameter());
		
		//Set if this is the first login of the user
		boolean isFirstLogin = isFirstLogin(user);
    	if (isFirstLogin) {
    		
    		if (!noException)
    			throw new TorravioException("000002", "DETECTADO PRIMER LOGIN DEL USUARIO");
    			
    		// An existing response is kept and only its user message is replaced. A new one with
    		// code 000002 is created only when none is set.
    		GeneralResponse gr = detail.getResponse();
    		if (gr == null)
    			gr = new GeneralResponse("000002");
    		gr.setUserMessage("DETECTADO PRIMERO LOGIN DEL USUARIO");
    		detail.setResponse(gr);
		}    	
    }
    
    private boolean isFirstLogin(String user) {
    	
    	//Get tuser entity
    	TuserKey tuKey = new TuserKey(user, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
    	Tuser tu = (Tuser) Helper.getBean(Tuser.class, tuKey);
    	// A user with no current row is an error, not a "not first login" result.
    	if (tu == null)
    		throw new TorravioException("IB-5008", "USUARIO NO REGISTRADO EN EL SISTEMA");
    	
    	//If the image on login is null the user is logging in for the first time
    	return tu.getCimagen_login() == null;
    }

}
