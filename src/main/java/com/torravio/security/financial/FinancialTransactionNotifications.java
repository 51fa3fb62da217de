/*
 * Sends a financial-transaction email notification when the request reports movements, then
 * returns the detail unchanged. executeCommand checks the _HAS_MOVEMENTS flag through hasMovements
 * and converts the detail to a FinancialRequest. It takes the amount and item code from the first
 * item only, and prefers the item-transaction description over the request's own description.
 * Every exception inside the try is logged instead of rethrown, so a mail failure does not
 * interrupt the command.
 */
package com.torravio.security.financial;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.trans.Titemtransaction;
import com.torravio.hb.persistence.trans.TitemtransactionKey;
import com.torravio.processor.AbstractCommand;
import com.torravio.security.common.NotificationsHelper;

import java.math.BigDecimal;
import java.util.Iterator;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang.StringUtils;

@Slf4j
public class FinancialTransactionNotifications extends AbstractCommand {
	public Detail executeCommand(Detail detail) throws Exception {
		try {
			// Only a _HAS_MOVEMENTS field whose string value is exactly "1" lets the notification
			// go ahead; an absent, blank or other value returns the detail untouched.
			if (!hasMovements(detail)) {
				return detail;
			}
			FinancialRequest fr = detail.toFinancialRequest();
			BigDecimal ammount = BigDecimal.ZERO;
			String description = fr.getDescription();
			String beneficiario = fr.getBeneficiaryname();
			Iterator iterator = fr.getItems().iterator();
			// Only the first item is read: its amount becomes the mailed amount, and its code keys
			// the lookup of the item-transaction row valid until the default expiry timestamp.
			if (iterator.hasNext()) {
				ItemRequest ir = (ItemRequest) iterator.next();
				ammount = ir.getAmount();
				TitemtransactionKey titKey = new TitemtransactionKey(fr.getLanguage(), fr.getSubsystem(), fr.getTransaction(),
						fr.getVersion(), ir.getCode(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
				Titemtransaction tit = (Titemtransaction) Helper.getBean(Titemtransaction.class, titKey);
				// A missing row or a blank description keeps the description from the request.
				if (tit != null && StringUtils.isNotBlank(tit.getDescripcion())) {
					description = tit.getDescripcion();
				}
			}
			// A zero or negative amount sends no mail, and so does the zero kept when the request
			// has no items; an amount of 0.00 skips the call.
			if (ammount.doubleValue() > 0) {
				NotificationsHelper.sendEmailFinancialTransaction(fr.getUser(),
						fr.getChannel(),
						beneficiario, description, ammount);
			}
		} catch (Exception e) {
			log.error("Problemas al enviar mail de notificacion por transaccion financiera", e);
		}
		return detail;
	}

	private boolean hasMovements(Detail pDetail) {
		Field field = pDetail.findFieldByName("_HAS_MOVEMENTS");
		return (field != null && field.getValue() != null && StringUtils.isNotBlank(field.getStringValue())
				&& "1".equals(field.getStringValue()));
	}
}
