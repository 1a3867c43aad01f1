/*
 * Forwards a progress update to the competition management service, turning the message into its
 * message list and the varargs parameters into a list; with no parameters an empty list is sent.
 */
package de.daltalix.webclient.rest.services.common;

import de.daltalix.daltalix.junior.ApException;
import de.daltalix.daltalix.junior.CompetitionManagementPortType;
import de.daltalix.webclient.rest.messages.WebClientMessages;

import java.util.Arrays;

public class ProgressNotificationHelper
{
	public static void updateProgressInformation(CompetitionManagementPortType cm,
			Double progressIncrement, Double overallWorksteps, WebClientMessages message,
			String... messageParameters)
			throws ApException
	{
		cm.updateProgressInformation(progressIncrement, overallWorksteps, message.getMessages(), Arrays.asList(messageParameters));
	}

	private ProgressNotificationHelper()
	{
	}

}
