/*
 * Runs a maintenance command that starts a StaticMenuThread for the request, waits until the
 * running-thread count returns to zero, then reports success or turns any exception into the error
 * response. The monitor flag and count are shared under the object lock: addGenerateMenuProcesor
 * increments count, endStaticMenuThread decrements it and tallies errors, and finish waits on
 * count.
 */
package com.torravio.security;

import com.torravio.common.exception.ExceptionHandler;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class GenerateStaticMenu extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;

	
	private int maxThreads = 2;
	private boolean monitor = false;
	private int count = 0;
	private int errorCount = 0;
	
	public GenerateStaticMenu() {
	}

	public Detail executeNormal(Detail pDetail) throws Exception {

		try {
			addGenerateMenuProcesor(pDetail);
			finish();
			GeneralResponse resp = new GeneralResponse("0");
			resp.setUserMessage("MENU GENERADO CORRECTAMENTE");
			pDetail.setResponse(resp);
		} catch (Exception e) {
			ExceptionHandler eh = new ExceptionHandler(e,"es");
			pDetail.setResponse(eh.manage());
		}
		return pDetail;
	}

	private synchronized void addGenerateMenuProcesor(Detail pDetail) throws Exception {
		// Waits while another caller holds monitor or count exceeds maxThreads; with maxThreads 2,
		// a start finding count at 3 waits.
		while (monitor || count > maxThreads) {
			if(count > maxThreads)
				TorravioLogger.getLogger().info("Numero de Hilos Levantados para generacion del menu" + maxThreads);
			wait();
		}
		monitor = true;
		try {
			
			StaticMenuThread staticMenuThread = new StaticMenuThread(pDetail,this);
	 
			staticMenuThread.start();
			// The count grows only after start returns, so a failing start leaves it unchanged.
			count++;
			TorravioLogger.getLogger().info("Numero de Hilos Levantados para la generacion del menu "+ pDetail.getMessageid());
		} finally {
			monitor = false;
			notifyAll();
		}

	}
	
	public synchronized void endStaticMenuThread(boolean pError) throws Exception {
		while (monitor) {
			wait();
		}
		monitor = true;
		try {
			count--;
			if(pError)
				errorCount++;
			TorravioLogger.getLogger().info("Numero de Errores: " + errorCount + " Pendientes " + count);
		} finally {
			monitor = false;
			notifyAll();
		}
	}
	
	private synchronized void finish() throws Exception {
		// Woken by notifyAll, and returns once count drops to zero.
		while (count > 0) {
			wait();
		}

	}

	
	public Detail executeReverse(Detail pDetail) throws Exception {
		
		return pDetail;
	}

	
}
