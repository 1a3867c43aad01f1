/*
 * Catalogues the error and warning conditions the web client can report, each constant pairing an
 * HTTP status code with message texts keyed by Language. The constructor files its varargs texts
 * under the Language constants in declaration order. getRawMsg looks a text up for a requested
 * language and falls back to ExceptionMapper.DEFAULT_LANGUAGE, while getFormattedMsg runs that
 * text through String.format to fill its %s placeholders. getId exposes the ordinal, so each
 * constant's numeric id depends only on its position in the list.
 */
package de.daltalix.webclient.rest.exceptions;

import java.util.HashMap;
import java.util.Map;

/**
 * The dashed separator comments group the constants for reading only; in code, only the
 * declaration order matters, because it fixes the ids.
 */
public enum KnownWebClientExceptions {
    //------------------------
    // general errors
    UNKNOWN(500),
    /**
     * UNKNOWN above passes no text, so its map stays empty and getRawMsg returns null for every
     * language. Every constant from here on passes exactly one text, which the constructor stores
     * under the first Language constant; a lookup for any other language falls back to
     * ExceptionMapper.DEFAULT_LANGUAGE.
     */
    IMPORT_IO_ERROR(500, /*DE*/"Fehler beim Lesen des Importdatenstroms"),

    /**
     * getId returns 2 here (UNKNOWN is 0, IMPORT_IO_ERROR 1); inserting, removing or reordering
     * any constant above shifts this id and every later one.
     */
    MF_DIFF_NOT_SUPPORTED(400, /*DE*/
            "Fehler beim Datenimport: Unterschiedliche Werte für MinJungen und MinMaedchen werden derzeit nicht unterstützt."),

    COMP_TEMPLATE_IO_ERROR(500, /*DE*/"Interner Fehler beim Lesen der Wettkampfkonfiguration"),

    TRX_START_ERR(500, /*DE*/"Interner Fehler beim Erstellen einer Transaktion"),
    NOT_IN_TRX_COMMIT(500, /*DE*/"Interner Fehler beim Abschließen einer Transaktion: Nicht in einer Transaktion"),
    NOT_IN_TRX_ROLLBACK(500, /*DE*/"Interner Fehler beim Abbrechen einer Transaktion: Nicht in einer Transaktion"),

    INVALID_SPECIAL_RESULT_MAPPING(500,
            /*DE*/"Interner Fehler beim Erzeugen der Ergebnistabelle: Ungültige Ergebnisverknüpfung"),

    CUP_RESULT_TABLE_NOT_SUPPORTED(500,
            /*DE*/"Interner Fehler: Cup-Ergebnislisten werden aktuell nicht unterstützt."),

    RESULT_TABLE_TEAM_NOT_FOUND(500,
            /*DE*/"Interner Fehler beim Erzeugen der Ergebnistabelle: Eine Mannschaft konnte nicht gefunden werden."),

    /**
     * Status 409 marks a conflict with the current data; several 409 messages further down end in
     * a question asking whether to go ahead anyway.
     */
    RESULT_TABLE_WARNINGS(409, /*DE*/"Die Plausibilitätsprüfung für Ergebnisse hat Warnungen ergeben."),

    RESULT_TABLE_NOT_AGGS(400, /*DE*/"Fehler im internen Aufruf: Keine Aggregatoren gefunden"),

    AGE_CLASS_NOT_FOUND_IN_COMPETITION(404, /*DE*/"Wettkampf konnte nicht in der Veranstaltung gefunden werden."),

    INVALID_EXT_ID_FORMAT(500, /*DE*/"Interner Fehler: Portal Id hat ein falsches Format."),

    /**
     * The message has no placeholder, so getFormattedMsg returns it unchanged and ignores any
     * parameters passed.
     */
    SCHEDULE_ORDER_ELEMENT_MISSMATCH_NOT_USED(400,
            /*DE*/"Es müssen zum Umsortieren immer genau die Zeitplaneintrags-Ids (in der neuen Reihenfolge) angegeben werden, die auch aktuell schon im Zeitplan für diese Wettkampfanlage sind."),

    TEAM_NOT_FOUND_IN_COMPETITION(404, /*DE*/"Mannschaft konnte nicht in der Veranstaltung gefunden werden."),

    INVALID_REG_RESULT_FORMAT(400, /*DE*/"Ungültiges Format für Meldeleistung, bitte korrigieren..."),

    DUPLICATE_POSITION_IN_STARTER(400, /*DE*/"Eine Staffelposition ist doppelt besetzt, bitte korrigieren..."),

    CHANGED_SINCE_AUTODISTRIBUTION(409,
            /*DE*/"Seit der letzten Wettkampflisteneinteilung wurden Disziplineinstellungen geändert."),

    /**
     * 404 is used here for an empty result rather than a missing entity; the other
     * NOTHING_TO_PRINT constants below use the same code.
     */
    NOTHING_TO_PRINT(404,
            /*DE*/"Wettkampfliste ist leer, nichts zu drucken. Bitte zuerst Disziplinen mit Meldungen anlegen."),

    COMPETITION_NOT_FOUND(404, /*DE*/"Veranstaltung wurde nicht gefunden."),

    DISC_NOT_FOUND_IN_COMPETITION(404, /*DE*/"Disziplin konnte nicht in der Veranstaltung gefunden werden."),

    INVALID_NO_OF_LANES(400, /*DE*/"Anzahl der Bahnen nicht angegeben"),

    RESULT_TABLE_ATHLETE_NOT_FOUND(500,
            /*DE*/"Interner Fehler beim Erzeugen der Ergebnistabelle: Ein Teilnehmer konnte nicht gefunden werden."),

    NO_OF_LANES_EXCEEDED(409,
            /*DE*/"Anzahl der maximalen Bahnen bei der Einteilung überschritten. Bitte korrigieren."),

    TEAM_MISSING(400, /*DE*/"Interner Fehler: Mannschaft muss beim Erzeugen von neuen Teilnehmern mitgeliefert werden."),

    CLUB_MISSING(400, /*DE*/"Interner Fehler: Schule muss beim Erzeugen von neuen Teilnehmern mitgeliefert werden."),

    INCOMPLETE_RESULTS(409, /*DE*/"Es sind noch unvollständige Disziplinen vorhanden."),

    /**
     * The message holds one %s, so getFormattedMsg must receive at least one parameter; with none,
     * String.format throws MissingFormatArgumentException, and any extra parameters are ignored.
     */
    INVALID_COMP_CONFIG_NO_DISC_P1(400,
            /*DE*/"Im Wettkampf \"%s\" sind die Disziplinen nicht korrekt konfiguriert. Bitte nehmen Sie Kontakt zu Ihrer oder Ihrem Landesbeauftragten auf."),

    ATHLETE_NOT_FOUND_IN_COMPETITION(404, /*DE*/"Teilnehmer konnte nicht in der Veranstaltung gefunden werden."),

    HEAT_NOT_FOUND(404, /*DE*/"Lauf konnte nicht gefunden werden."),

    NO_ATHLETE_DISCIPLINE(400, /*DE*/"Kein Teilnehmer auf dieser Position gefunden."),

    INVALID_COMP_CONFIG_EMPTY_DISCGROUP_P1(400,
            /*DE*/"Im Wettkampf \"%s\" sind die Disziplinen nicht korrekt konfiguriert (leere Disziplingruppe). Bitte nehmen Sie Kontakt zu Ihrer oder Ihrem Landesbeauftragten auf."),

    /**
     * Two %s placeholders are filled positionally: parameters ("A", "B") put A in the first quoted
     * slot and B in the second.
     */
    NOT_SUPPORTED_MODE_P2(400,
            /*DE*/"Der Wettkampfmodus \"%s\" von \"%s\" wird in dieser Variante (\"MANNSCHAFTSMEHRKAMPF\", \"SONDERPROGRAMM\", \"DREIKAMPF_LEA\" und \"VARIABEL\") der Software nicht unterstützt, ggf. andere <a target=\"blank\" href=\"https://www.software-portal.example/service/download-pas\">Softwareversion herunterladen</a>"),

    DIFF_MF_NOT_SUPPORTED_P1(400,
            /*DE*/"Der gemischte Wettkampf \"%s\" hat unterschiedliche Werte für TeilnehmerMixMinJungen und TeilnehmerMixMinMädchen. Dies wird aktuell von der Auswertungssoftware nicht unterstützt."),

    /**
     * The number 3 is fixed text inside the message; nothing in this enum checks a lane count
     * against it.
     */
    MIN_LANE_UNDERSHOOT(400, /*DE*/"Es müssen auf jeder Anlage mindestens 3 verfügbare Bahnen ausgewählt sein."),

    TEAM_SIZE_EXCEEDS_FIXED_BIB_RANGE(400,
            /*DE*/"Es gibt Mannschaften, die mehr Teilnehmer haben als die eingestellte feste Anzahl von Startnummern pro Mannschaft."),

    BIB_RANGE_UNDERSHOOT(400, /*DE*/"Erste Startnummer darf nicht kleiner als 1 sein."),

    LANES_NOT_MATCHING(409,
            /*DE*/"Es sind Bahnen belegt, die auf der entsprechenden Wettkampfanlage nicht verfügbar sind. Bitte korrigieren/neu einteilen."),

    GROUP_SIZE_EXCEEDED(409,
            /*DE*/"Die maximale Anzahl der Teilnehmer für eine Wettkampfanlage ist überschritten. Bitte korrigieren/neu einteilen."),

    ATHLETE_HAS_NO_TEAM(400, /*DE*/"Dem Teilnehmer ist keine Mannschaft zugewiesen."),

    /**
     * The only constant with status 403.
     */
    INVALID_PASSWORD(403, /*DE*/"Ungültiges Veranstaltungspasswort"),

    LANE_ALREADY_OCCUPIED(500,
            /*DE*/"Eine Bahn der Wettkampfliste ist doppelt belegt, bitte vor dem Druck für den Zeitplaneintrag eine neue Laufeinteilung vornehmen."),

    DUPLICATE_LANE_OCCUPATION(500,
            /*DE*/"Der Zeitplaneintrag enhält doppelt belegte Bahnen, bitte im Wettkampflistenfenster prüfen und ggf. korrigieren."),

    AGECLASS_COMPETITION_MISMATCH(400,
            /*DE*/"Fehler: Die angefragten Wettkämpfe gehören zu verschiedenen Veranstaltungen."),

    MARK_DUPLICATE_LANE_OCCUPATION(400,
            /*DE*/"Eine Bahn der Wettkampfliste ist doppelt belegt, bitte korrigieren..."),

    /**
     * Status 409, with a message phrased as a question about changing the schedule anyway.
     */
    SCHEDULE_CHANGE_PRINTED(409, /*DE*/"Es wurden schon Disziplinen gedruckt, Zeitplan trotzdem ändern?"),

    SHA_ALGORITHM_NOT_FOUND(500, /*DE*/"Interner Fehler: Hash-Algorithmus nicht gefunden"),

    INVALID_COMP_CONFIG_COMP_TYPE_NOT_FOUND_P1(400,
            /*DE*/"Die konfigurierte Wettkampfklasse \"%s\" wird von dieser Softwareversion nicht unterstützt. Prüfen Sie, ob eine Aktualisierung der Software vorhanden ist oder nehmen Sie Kontakt zum Support auf."),

    INVALID_COMP_CONFIG_TEMPLATE_NOT_FOUND_P1(400,
            /*DE*/"In diesem Wettkampf sind die Disziplinen nicht korrekt konfiguriert (Template \"%s\" konnte nicht gefunden werden). Prüfen Sie, ob eine Aktualisierung der Software vorhanden ist oder nehmen Sie Kontakt zum Support auf."),

    INT_ADAPT_XML_DISCSTUBIO_P1(500, /*DE*/"Interner Fehler beim Lesen des Auswertungstemplates für %s"),

    INT_UNKNOWN_SQUAD_ASSIGNMENT_TYPE_P1(500, /*DE*/"Interner Fehler: Riegenzuweisung %s ist nicht bekannt."),

    INT_RESULT_ASSIGNMENT_TYPE_P1(500, /*DE*/"Interner Fehler: Ergebniszuweisung %s ist nicht bekannt."),

    INT_UNKNOWN_FIELD_FORMAT_P1(500, /*DE*/"Interner Fehler: FieldFormat %s ist nicht bekannt."),

    DISCTEMPL_LOAD_ERROR_P2(400,
            /*DE*/"Unbekannten Disziplintyp '%s' für Sportart '%s' von Portal erhalten."),

    ADAPT_XML_NOCOMP(400, /*DE*/"Keine Wettkämpfe in den Importdaten vorhanden"),

    /**
     * The two literals are joined at compile time into one message with a single %s.
     */
    WKATYPE_ERR_P1(400,
            /*DE*/"Für Disziplintyp '%s' sind keine Wettkampfanlagen konfiguriert. Bitte prüfen Sie, " +
                    "ob eine Aktualisierung für die Auswertungssoftware vorhanden ist."),

    /**
     * Two %s: the discipline name goes first and the competition name second, matching their order
     * in the text.
     */
    READ_DISC_INVWERT_P2(400,
            /*DE*/"Fehler in Portaldaten: Für Einzeldisziplin \"%s\" im Wettkampf \"%s\" muss das Feld 'inWertung' für gemischte Wettkämpfe durch 2 teilbar sein."),

    READ_DISC_INVGROUPSIZE_P2(400,
            /*DE*/"Fehler in Portaldaten: Für Disziplin \"%s\" im Wettkampf \"%s\" muss das Feld 'gruppenGroesse' muss für gemischte Wettkämpfe 1 oder durch 2 teilbar sein."),

    READ_DISC_NOWERT_P2(400,
            /*DE*/ "Fehler in Portaldaten: Für Disziplin \"%s\" im Wettkampf \"%s\" ist das Feld 'inWertung' nicht gesetzt."),

    /**
     * A parameter is inserted verbatim: a % inside it is not parsed again, because String.format
     * only interprets the message itself.
     */
    INT_ERROR_CREATING_EXCEPTION_P1(500, /*DE*/"Interner Fehler beim Erstellen der Fehlermeldung: %s"),

    /**
     * Example: getFormattedMsg(language, "timeout") yields "Interner Fehler: timeout"; a null
     * parameter is printed as "null".
     */
    INT_GENERIC_P1(500, /*DE*/"Interner Fehler: %s"),

    TRX_START_ERR_ALREADYSTARTED(500,
            /*DE*/"Interner Fehler beim Starten einer Transaktion: Transaktion wurde bereits gestartet."),

    /**
     * Distinct from DISC_MISMATCH_P1 further down, which has one %s and status 500; this one needs
     * two parameters and answers 400.
     */
    DISC_MISMATCH_P2(400,
            /*DE*/"Die Disziplinen %s und %s sind nicht kompatibel und können nicht auf eine Wettkampfliste gedruckt werden. Bitte Ablaufplan anpassen..."),

    DISC_RES_MISMATCH_P1(400,
            /*DE*/"Die Disziplin %s ist mit anderen Disziplinen ihres Zeitplaneintrags nicht " +
                    "kompatibel (unterschiedliches Ergebnisformat) und kann nicht auf einer Wettkampfliste dargestellt werden. Bitte Ablaufplan anpassen..."),

    NO_DISCS_IN_SCHEDULE(500,
            /*DE*/"Keine Disziplinen im Zeitplaneintrag: Leistungserfassung kann nicht dargestellt werden."),

    DISC_RESCHOICE_MISMATCH_P1(500,
            /*DE*/"Die Disziplin %s ist mit anderen Disziplinen ihres Zeitplaneintrags nicht kompatibel " +
                    "(unterschiedliche Ergebnismöglichkeiten) und kann nicht auf einer Wettkampfliste dargestellt werden. Bitte Ablaufplan anpassen..."),

    MIXEDMODE_ERROR(400,
            /*DE*/"In dieser Softwareversion können Wettkämpfe, die im Riegenmodus ausgetragen werden " +
                    "nicht mit Wettkämpfen im Matrix-Melde-Modus in einer Veranstaltung kombiniert werden."),

    DISC_PARTRES_MISMATCH_P1(400,
            /*DE*/"Die Disziplin %s ist mit anderen Disziplinen ihres Zeitplaneintrags nicht kompatibel und kann nicht auf einer Wettkampfliste dargestellt werden. Bitte Ablaufplan anpassen..."),

    DISC_PARTRESTYPE_MISMATCH_P1(400,
            /*DE*/"Die Disziplin %s ist mit anderen Disziplinen ihres Zeitplaneintrags nicht " +
                    "kompatibel (unterschiedliche Ergebnistypen) und kann nicht auf einer Wettkampfliste dargestellt werden. Bitte Ablaufplan anpassen..."),

    INT_ORDER_REQ_ON_NOT_ORDERED_SCHEDULE(400,
            /*DE*/"Interner Fehler: Es wurde versucht eine Ordnung auf einem nicht geordneten Zeitplan festzulegen."),

    INT_DISCPLACE_NOT_FOUND(400, /*DE*/"Interner Fehler: DisciplinePlace-Id nicht gefunden, aber keinen Backend-Fehler erhalten."),

    INT_REQ_ON_ORDERED_SCHEDULE(400,
            /*DE*/"Interner Fehler: Es wurde versucht Zeitplaneinträge auf einem geordneten Zeitplan festzulegen."),

    INT_SQUAD_REQ_ON_ORDERED_SCHEDULE(400,
            /*DE*/"Interner Fehler: Es wurde versucht eine Riegenordnung auf einem nicht geordneten Zeitplan festzulegen."),

    SCHEDULE_ITEM_EMPTY(400,
            /*DE*/"Interner Fehler: Es wurde versucht einen Zeitplaneintrag ohne Wettkampfanlagen zu speichern."),

    SQUAD_SCHEDULE_NOT_FOUND(400,
            /*DE*/"Interner Fehler: Zeitplan für Riegen nicht gefunden, aber keinen Backend-Fehler erhalten."),

    SQUAD_SCHEDULE_DISC_NOT_FOUND(400,
            /*DE*/"Interner Fehler: Disziplin für Riegen nicht gefunden"),

    SQUAD_SCHEDULE_READ_ONLY(400, /*DE*/"Wettkampfzeitplan ist schreibgeschützt."),

    ADAPT_XML_NODISC_P1(400, /*DE*/"Keine Disziplinen in Wettkampf '%s' vorhanden."),

    ADAPT_XML_EMPTYDISCGRP_P1(400, /*DE*/"Leere Disziplingruppe in Wettkampf '%s' vorhanden."),

    /**
     * The concatenated literals form one message with one %s for the discipline id.
     */
    INT_NO_DISC_TEMPPLATE_P1(500, /*DE*/"Interner Fehler: Für die Disziplin mit ID %s ist kein Auswertungstemplate " +
            "hinterlegt. Bitte ggf. Software aktualisieren."),

    NO_COMP_NAME(400, /*DE*/"Leerer Name einer Veranstaltung ist nicht gültig."),

    SQUAD_WITHOUT_AGECLASS(400, /*DE*/"Startdisziplin kann nur für Riegen generiert werden, die auch einem Wettkampf zugeordnet sind."),

    NOTHING_TO_PRINT_TEAM(404, /*DE*/"Noch keine Mannschaften vorhanden. Nichts zu drucken"),

    NO_ATHLETES(404,/*DE*/"Noch keine Teilnehmer importiert"),

    NOTHING_TO_PRINT_SQUAD(404, /*DE*/"Noch keine Riegen vorhanden. Nichts zu drucken"),

    NOTHING_TO_PRINT_SQUAD_TEAM(404, /*DE*/"Noch keine Mannschaften in Riegen vorhanden. Nichts zu drucken"),

    STREAM_CLOSING_ERROR(500, /*DE*/"Interner Fehler beim Schließen von Ressourcen"),

    INVALID_SPECIAL_PARAMETER_MAPPING(500,
            /*DE*/"Interner Fehler beim Erzeugen der Disziplineinstellungen: Ungültige Parameterverknüpfung"),

    NOTHING_TO_PRINT_DISC_DOCU(404, /*DE*/"Keine Disziplinen vorhanden. Nichts zu erstellen"),

    INVALID_PDF_DOCUMENT_UPLOADED(400, /*DE*/"Das hochgeladene PDF ist nicht lesbar. Bitte wählen Sie ein anderes Dokument aus."),

    //------------------------

    // import athletes errors
    EMPTY_REQUIRED_FIELD(400, /*DE*/"Pflichtangabe nicht gefunden"),

    /**
     * None of the import texts in this group has a placeholder.
     */
    SQUAD_NOT_FOUND(400, /*DE*/"Riege nicht gefunden"),

    INVALID_GENDER(400, /*DE*/"Geschlechtsangabe kann nicht zugeordnet werden"),

    INVALID_NUMBER(400, /*DE*/"Ungültiger Wert: Nur ganze Zahlen sind erlaubt"),

    ATHLETE_NOT_FOUND_FOR_ID(400, /*DE*/"Es konnte kein Teilnehmer dieser ID-Nummer in der Veranstaltung gefunden werden"),

    EMPTY_BIB(400, /*DE*/"Startnummer ist leer"),

    //------------------------

    // import schools and teams errors

    IMPORT_CHANGE_PRINTED(409, /*DE*/"Es wurden bereits Wettkampflisten gedruckt. Trotzdem importieren?"),

    EMPTY_FILE(400, /*DE*/ "CSV-Datei ist leer. Nicht zu importieren"),

    MANDATORY_HEADER_NOT_FOUND(400, /*DE*/"Spaltenbezeichnung in Kopfzeile nicht gefunden"),

    //------------------------
    // enhance participants list

    SQUAD_AGECLASS_MISMATCH(400, /*DE*/"Riege gehört zu anderem Wettkampf wie Mannschaft"),

    ATHLETE_WITHOUT_TEAM(500, /*DE*/"Teilnehmer kann nicht umgehängt werden, da keine Mannschaft zugeordnet ist"),

    ATHLETE_WITHOUT_CLUB(500, /*DE*/"Teilnehmer kann nicht umgehängt werden, da keine Schule zugeordnet ist"),

    TEAM_AGECLASS_MISSMATCH(400, /*DE*/"Teilnehmer kann nicht in Mannschaft eines anderen Wettkampfs umgehängt werden"),

    TEAM_CLUB_MISSMATCH(400, /*DE*/"Teilnehmer kann nicht in Mannschaft einer anderen Schule umgehängt werden"),

    TEAM_CHANGE_PRINTED(409, /*DE*/"Es wurden bereits Wettkampflisten gedruckt. Trotzdem Teilnehmer umhängen?"),

    //------------------------
    // various
    PARTICIPANT_DRAFT_STATE_WARNING(409, /*DE*/"Die aktuellen Teilnehmer wurden vor Meldeschluss importiert. Trotzdem erstellen?"),

    /**
     * Two %s: the first parameter fills the discipline slot and the second the heat or group slot.
     */
    MIXED_INCOMPATIBLE_SQUADS_P2(409,
            /*DE*/"In Disziplin %s, Lauf/Gruppe %s sind mehrere Riegen mit unterschiedlichen Startzeitpunkten " +
                    "oder Wettkampfanlagen. Trotzdem erstellen?"),

    MISSING_RESULTS_WARNING(409,
            /*DE*/"Es wurden noch nicht alle Ergebnisse in dieser Ansicht erfasst. Trotzdem drucken?"),

    SCHEDULE_ITEM_NOT_FOUND_FOR_DISC(500,
            /*DE*/"Interner Fehler: Es konnte für diesen Lauf bzw. Gruppe kein Zeitplaneintrag für den Protokolldruck gefunden werden"),

    NO_TEAM_DISCIPLINE(400, /*DE*/"Staffeleinteilung für eine Einzeldisziplin angefragt"),

    DISCIPLINE_HAS_NO_MAX_RELAY_INFO(400, /*DE*/"Staffeleinteilung für Disziplin ohne Beschränkung der Starteranzahl angefragt"),

    RELAY_NO_FOUND_P1(400, /*DE*/"Staffel %s ist für diese Disziplin nicht gemeldet. Es können keine Änderungen an der Besetzung gespeichert werden."),

    NOTHING_TO_PRINT_RESULTS(404, /*DE*/"Ergebnislisten sind leer, nichts zu drucken. Bitte zuerst Meldungen anlegen und Leistungen erfassen."),

    DISC_MISMATCH_P1(500,
            /*DE*/"Interner Fehler: Die Disziplin %s ist nicht kompatibel mit anderer Disziplin auf " +
                    "Wettkampfliste und Fehler wurde nicht abgefangen."),

    TEAM_WITHOUT_SQUAD(400, /*DE*/"Die Listen sollen nach Riegen sortiert gedruckt werden, es gibt allerdings noch " +
            "Mannschaften die keiner Riege zugeordnet sind. Bitte zunächst für alle Wettkämpfe im Riegenmodus die " +
            "noch nicht zugeordneten Mannschaften einer Riege zuordnen."),

    /**
     * One %s for the heat number; the text is split across two joined literals.
     */
    HEAT_ALREADY_ASSIGNED_P1(409, /*DE*/"Durchgang %s ist schon einer Riege zugewiesen. Daher kann die Anzahl der " +
            "Durchgänge nicht darunter reduziert werden. Bitte ggf. zuerst die bestehende Riegenzuordnung entfernen."),

    /**
     * Example: parameters ("5", "4") give "Durchgang 5 übersteigt das eingestellte Maximum von
     * Durchgängen (4)."; parameters are Strings, so numbers must be converted before the call.
     */
    HEAT_EXCEEDS_MAX_P2(409, /*DE*/"Durchgang %s übersteigt das eingestellte Maximum von Durchgängen (%s)."),

    /**
     * The only constant with status 200; its text is a single word without placeholders.
     */
    HEAT_NAME(200, /*DE*/"Durchgang"),

    DISCIPLINE_PLACE_ID_NOT_FOUND(400, /*DE*/"Wettkampfanlage konnte nicht gefunden werden"),

    /**
     * Last constant; the semicolon on the next line closes the list, so a new constant appended
     * here leaves all existing ids unchanged.
     */
    TEAM_WITHOUT_SQUAD_OVERVIEW(400, /*DE*/"Es gibt noch Mannschaften, die keiner Riege zugeordnet wurden. Trotzdem drucken?"),
    ;

    //------------------------
    private Map<Language, String> messageMap;
    /**
     * Set once in the constructor and never changed afterwards.
     */
    private int httpStatusCode;

    /**
     * Builds a fresh map for each constant. The messages are positional, so the n-th text belongs
     * to the n-th Language constant; texts beyond the number of Language constants are dropped,
     * and Language constants beyond the number of texts get no entry.
     */
    KnownWebClientExceptions(int httpStatusCode, String... languageMsgs) {
        messageMap = new HashMap<>();
        // Language.values() returns the constants in declaration order, which fixes the pairing of
        // positions to languages.
        Language[] languages = Language.values();
        // Stopping at the shorter of the two arrays avoids an ArrayIndexOutOfBoundsException; with
        // one text only languages[0] is filled, and with none (as for UNKNOWN) the map stays
        // empty.
        for (int i = 0; i < languageMsgs.length && i < languages.length; i++) {
            messageMap.put(languages[i], languageMsgs[i]);
        }
        this.httpStatusCode = httpStatusCode;
    }

    /**
     * The ordinal is boxed into an Integer; it is 0 for UNKNOWN and counts up in declaration
     * order, so an id stays stable only while the constant order is unchanged.
     */
    public Integer getId() {
        return this.ordinal();
    }

    /**
     * Gets the text through getRawMsg, including its fallback, and uses it as the format string.
     * The cast hands the parameter array over as the argument list itself rather than as a single
     * argument.
     */
    public String getFormattedMsg(Language language, String... parameters) {
        return String.format(getRawMsg(language), (Object[]) parameters);
    }

    /**
     * Lookups try the requested language first, then ExceptionMapper.DEFAULT_LANGUAGE; if neither
     * has a text, the result is null.
     */
    public String getRawMsg(Language language) {
        String message = messageMap.get(language);
        // A null language also reaches this branch, since HashMap.get(null) returns null when no
        // null key was stored, and the constructor never stores one.
        if (message == null) {
            // Only reached when the requested language has no text; for every constant except
            // UNKNOWN, that holds for each Language except the first.
            message = messageMap.get(ExceptionMapper.DEFAULT_LANGUAGE);
        }
        return message;
    }

    /**
     * Returns the code given to the constructor, for example 404 for COMPETITION_NOT_FOUND or 409
     * for CHANGED_SINCE_AUTODISTRIBUTION.
     */
    public int getHttpStatusCode() {
        return this.httpStatusCode;
    }

    /**
     * Package-private; returns the constant's own map rather than a copy, so any change made
     * through it alters what getRawMsg and getFormattedMsg return for the rest of the run.
     */
    Map<Language, String> getLangMessageMap() {
        return messageMap;
    }
}
