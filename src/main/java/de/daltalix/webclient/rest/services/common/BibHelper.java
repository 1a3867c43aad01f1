/*
 * Static helpers over athletes' bib numbers: one appends an athlete's bibs to an existing
 * comma-separated string, and the other scans all athletes of a competition for the lowest and
 * highest bib.
 */
package de.daltalix.webclient.rest.services.common;

import de.daltalix.daltalix.junior.ApException;
import de.daltalix.daltalix.junior.AthleteType;
import de.daltalix.daltalix.junior.DataRetrievalPortType;
import de.daltalix.webclient.rest.services.classes.BibInfo;

public class BibHelper
{
	public static String concatBibs(AthleteType ath, String currentBibs)
	{
		String bibs = currentBibs;
		for(Integer bib : ath.getBib()) {
			// An empty start string gets no leading separator, so "" with bibs 4 and 7 gives "4,
			// 7", while "2" gives "2, 4, 7".
			if(!"".equals(bibs))
				bibs= bibs+ ", ";
			bibs = bibs + bib.toString();
		}
		return bibs;
	}

	public static BibInfo getBibInfo(DataRetrievalPortType dr, int compId) throws ApException
	{
		BibInfo bibInfo = new BibInfo();
		int maxBib = 0;
		int minBib = Integer.MAX_VALUE;

		for(AthleteType athlete : dr.getAthletes(compId, null, null, null, null, null, null)){
			for(Integer bib : athlete.getBib())
			{
				maxBib = Math.max(maxBib, bib);
				minBib = Math.min(minBib, bib);
			}
		}
		if(minBib < Integer.MAX_VALUE)
			bibInfo.setMinBib(minBib);
		if(maxBib > 0)
			bibInfo.setMaxBib(maxBib);
		return bibInfo;
	}

	private BibHelper()
	{
	}
}
