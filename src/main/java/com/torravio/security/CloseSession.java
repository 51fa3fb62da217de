/*
 * Closes a session by starting a background ProcessCloseUserSessionThread for the detail. It
 * answers at once with code "0" and "SESION CERRADA", without waiting for the thread to finish.
 */
package com.torravio.security;

import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class CloseSession extends MaintenanceCommand {

    private static final long serialVersionUID = 1L;

    private boolean monitor = false;

    public Detail executeNormal(final Detail detail) throws Exception {
    	closeSession(detail);
    	GeneralResponse resp = new GeneralResponse("0");
    	resp.setUserMessage("SESION CERRADA");
    	detail.setResponse(resp);
    	return detail;
    }
    
	/**
	 * The monitor flag with wait and notifyAll lets only one caller at a time start a thread on
	 * this instance. The finally block clears the flag even if starting fails.
	 */
	private synchronized void closeSession(Detail detail) throws Exception{
		while(monitor){
			this.wait();
		}
		monitor=true;
		try{
			Thread thread = new Thread(new ProcessCloseUserSessionThread(detail));
			thread.start();
		}finally{
			monitor=false;
			this.notifyAll();
		}
		
	}

    public Detail executeReverse(final Detail pDetail) throws Exception {
        return pDetail;
    }

}
