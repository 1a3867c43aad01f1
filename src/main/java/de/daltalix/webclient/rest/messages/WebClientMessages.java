/*
 * Holds progress texts as an enum in which each constant maps Language values to a message string.
 * The constructor pairs the i-th string with the i-th Language constant, so argument order must
 * follow Language declaration order. getMessages turns the stored pairs into
 * ProgressStateMessagesType items keyed by each language's backend id.
 */
package de.daltalix.webclient.rest.messages;

import de.daltalix.daltalix.junior.ProgressStateMessagesType;
import de.daltalix.webclient.rest.exceptions.Language;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum WebClientMessages {
	/**
	 * Each constant passes a single string, so only the first Language constant gets a message.
	 * Placeholders such as %s are not filled in by this enum.
	 */
	SIMPLE_COMP_PROGRESS_P1("%s"),
	SIMPLE_DISC_PROGRESS_P1("%s"),
	SIMPLE_AGECLASS_DISCIPLINE_PROGRESS_P2("%s - %s"),
	OVERALL_RESULT_PROGRESS_P1("%s - Gesamtwertung"),
	LOAD_PARTICIPANTS_PROGRESS("Teilnehmer laden"),
	LOAD_BIBS_PROGRESS("Startnummern laden"),
	REMOVE_BIBS_PROGRESS("Startnummer löschen"),
	CHECK_TEAMS_PROGRESS("Mannschaften prüfen"),
	ASSIGN_PARTICIPANTS_PROGRESS("Teilnehmer zuordnen"),
	UPDATE_DISCIPLINES_PROGRESS("Disziplinen aktualisieren"),
	LOADING_IMPORT_DATA_PROGRESS("Lese Importdaten"),
	SQUAD_PROGRESS_P1("Riege %s"),
	TEAM_WITHOUT_SQUAD_PROGRESS("Teams ohne Riege"),
	UPDATE_PARTICIPANTLISTS_PROGRESS("Wettkampflisten für Riegen aktualisieren"),
    VALIDATE_REGISTRATIONS_PROGRESS("Validiere Meldungen"),
	REMOVE_EXISTING_PARTICIPANTS_PROGRESS("Entferne bestehende Teilnehmer..."),
	IMPORTING_PARTICIPANTS_PROGRESS("Importiere Teilnehmer..."),
	UPDATE_SQUADS("Aktualisiere Riegen..."),
	UPDATING_SQUAD_P1("Konfiguriere Riege %s")
	;
	
	private Map<Language, String> messageMap = new HashMap<>();
	
	
	private WebClientMessages(String... languageMsgs) {
		var languages = Language.values();
		
		for (int i = 0; i < languageMsgs.length; i++) {
			// Extra strings are dropped instead of causing an index error: three strings with two
			// languages store only the first two.
			if(i >= languages.length) {
				break;
			}
			messageMap.put(languages[i], languageMsgs[i]);
		}
		
	}
	
	/**
	 * The list order follows HashMap iteration, not Language order. The result of toList cannot be
	 * modified.
	 */
	public List<ProgressStateMessagesType> getMessages(){	
		return messageMap.entrySet().stream()
				.map(entry -> {
					ProgressStateMessagesType p = new ProgressStateMessagesType();
					p.setLanguageId(entry.getKey().getBackendId());
					p.setMessage(entry.getValue());
					return p;
				}).toList();
	}
	
	
}
