/*
 * Rejects a transaction when a current row exists for its channel, company, subsystem, transaction
 * and version; the row's presence alone marks the transaction as forbidden there, and its absence
 * lets the request through unchanged.
 */
package com.torravio.security;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.trans.Tchannelsubsystemtransaction;
import com.torravio.hb.persistence.trans.TchannelsubsystemtransactionKey;

import org.apache.commons.lang.StringUtils;

public class VerifyChannel extends SecurityCommand {

	public Detail execute(Detail pDetail) throws Exception {
		String realChannel = getRealChannel(pDetail);
		TchannelsubsystemtransactionKey tcstKey = new TchannelsubsystemtransactionKey(realChannel, 
				pDetail.getCompany(), pDetail.getSubsystem(), pDetail.getTransaction(), pDetail.getVersion(),
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Tchannelsubsystemtransaction tcst = (Tchannelsubsystemtransaction) Helper.getBean(Tchannelsubsystemtransaction.class, tcstKey);
		if (tcst != null) { 
			throw new TorravioException("GEN037", "TRANSACCION NO PERMITIDA PARA ESTE CANAL"); 
		}
		return pDetail;
	}

	/**
	 * Obtiene el canal real, tomado del campo _REAL_CHANNEL si viene informado
	 */
	public static String getRealChannel(Detail pDetail) {
		// Starts from the request's channel; a non-blank _REAL_CHANNEL field overrides it, so a
		// blank or missing field keeps the original.
		String realChannel = pDetail.getChannel();
		Field fChannel = pDetail.findFieldByName("_REAL_CHANNEL");
		if (fChannel != null && StringUtils.isNotBlank(fChannel.getStringValue())) {
			realChannel = fChannel.getStringValue();
		}
		return realChannel;
	}
	
}
