/*
 * Guards changes to a competition whose participant lists are already locked. If any discipline is
 * locked, the caller must pass the ignore flag and a password that the competition service
 * accepts; otherwise an exception is thrown.
 */
package de.daltalix.webclient.rest.services.common;

import de.daltalix.daltalix.junior.ApException;
import de.daltalix.daltalix.junior.DataRetrievalPortType;
import de.daltalix.daltalix.junior.DisciplineType;
import de.daltalix.webclient.rest.exceptions.APJRestException;
import de.daltalix.webclient.rest.exceptions.KnownWebClientExceptions;
import de.daltalix.webclient.rest.services.Competitions;

import java.security.NoSuchAlgorithmException;

public class PasswordHelper
{
	public static void checkPasswordIfPrinted(DataRetrievalPortType dr, Integer compId,
			boolean ignorePrinted, String password)
			throws ApException, APJRestException, NoSuchAlgorithmException
	{
		boolean alreadyPrinted = false;
		for(DisciplineType disc : dr.getDisciplines(compId, null, null))
		{
			if(disc.isParticipantsLocked())
				alreadyPrinted = true;
		}
		// With no locked discipline, neither the flag nor the password is checked.
		if(alreadyPrinted)
		{
			if(!ignorePrinted)
				throw new APJRestException(KnownWebClientExceptions.IMPORT_CHANGE_PRINTED);
			else if(!Competitions.isPasswordValid(dr, compId, password))
				throw new APJRestException(KnownWebClientExceptions.INVALID_PASSWORD);
		}
	}

	private PasswordHelper()
	{
	}

}
