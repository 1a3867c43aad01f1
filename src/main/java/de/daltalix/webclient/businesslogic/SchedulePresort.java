/*
 * Returns discipline ids in schedule order by sorting on getSortWkIndex.
 */
package de.daltalix.webclient.businesslogic;

import de.daltalix.webclient.businesslogic.CompetitionImportLogic.ImportedDiscipline;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Order of the disciplines in an order-only schedule: the disciplines at the same position of their
 * competitions follow each other, so the competitions alternate (first discipline of every
 * competition, then the second one, ...). Within one position the import order is kept.
 */
public class SchedulePresort {

	public static List<Integer> sortDiscForSWISchedule(List<ImportedDiscipline> disciplines) {
		// Stream sorting is stable, so equal indices keep the input order: a1(0), a2(1), b1(0)
		// gives a1, b1, a2.
		return disciplines.stream().sorted(Comparator.comparing(ImportedDiscipline::getSortWkIndex))
				.map(ImportedDiscipline::getId).collect(Collectors.toList());
	}

	private SchedulePresort() {
	}
}
