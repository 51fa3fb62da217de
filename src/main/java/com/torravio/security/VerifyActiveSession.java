package com.torravio.security;

import com.torravio.dto.management.Detail;

/**
 * Verifica si existe una sessión activa (vigente) para el usuario, y huecos en sessiones anteriores.
 */
public class VerifyActiveSession extends SecurityCommand
{

	/**
	 * Every call delegates to a new VerifySession. This class adds no rule of its own.
	 */
	public Detail process(Detail pDetail) throws Exception {
		return new VerifySession().execute(pDetail);
	}

	@Override
	public Detail execute(Detail detail) throws Exception {
		return this.process(detail);
	}

}
