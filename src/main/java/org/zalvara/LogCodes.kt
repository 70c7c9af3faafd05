/*
 * Holds integer log codes as private constants, each named LOG_CODE_ followed by its own value; a
 * new code should keep that match. Kotlin rejects a repeated name but not a repeated value. The
 * Logger calls in CacheFileStore and DomainCache pass the same numbers as Long literals. The order
 * in which the constants are declared does not follow their numeric order and has no effect on
 * their values.
 */
package org.zalvara

object LogCodes
{
	// DomainCache logs 2201 with the size of the loaded list after each load.
	private const val LOG_CODE_2201 = 2201 /* "Cache loaded from disk" */
	// Logged with "Updating" and the index when an upsert replaces an existing entry.
	private const val LOG_CODE_2202 = 2202 /* "Updating " */
	// Logged just before an upsert appends an entry that matched no existing domain.
	private const val LOG_CODE_2203 = 2203 /* "Appending domain data" */
	// Logged by CacheFileStore before the file is deleted, both in deleteCacheFile and at the
	// start of saveCache.
	private const val LOG_CODE_2204 = 2204 /* "Deleting cache file" */
	// Logged once for each loaded entry with its domain, or an empty string when the entry is
	// null.
	private const val LOG_CODE_2205 = 2205 /* "Logging domain data for host:" */
	// Logged before the output file is opened in append mode.
	private const val LOG_CODE_2206 = 2206 /* "Writing to file" */
	// Logged before each entry is written, so it appears once per entry.
	private const val LOG_CODE_2207 = 2207 /* "Writing domain data entry to file" */
	// Logged after the last entry, inside the use blocks, before the streams close.
	private const val LOG_CODE_2208 = 2208 /* "Finished writing to file" */
	// Logged at level 2 with the exception message when saving throws an IOException.
	private const val LOG_CODE_2209 = 2209 /* "Error writing to file:" */

	// Codes 2300 to 2316 carry no message comment; the same range continues at 2317 further down.
	private const val LOG_CODE_2300 = 2300
	private const val LOG_CODE_2301 = 2301
	private const val LOG_CODE_2302 = 2302
	private const val LOG_CODE_2303 = 2303
	private const val LOG_CODE_2304 = 2304
	private const val LOG_CODE_2305 = 2305
	private const val LOG_CODE_2306 = 2306
	private const val LOG_CODE_2307 = 2307
	private const val LOG_CODE_2308 = 2308
	private const val LOG_CODE_2309 = 2309
	private const val LOG_CODE_2310 = 2310
	private const val LOG_CODE_2311 = 2311
	private const val LOG_CODE_2312 = 2312
	private const val LOG_CODE_2313 = 2313
	private const val LOG_CODE_2314 = 2314
	private const val LOG_CODE_2315 = 2315
	private const val LOG_CODE_2316 = 2316

	// Codes 2503 to 2521 sit here, while 2500 to 2502 are declared further down.
	private const val LOG_CODE_2503 = 2503
	private const val LOG_CODE_2504 = 2504
	private const val LOG_CODE_2505 = 2505
	private const val LOG_CODE_2506 = 2506
	private const val LOG_CODE_2507 = 2507
	private const val LOG_CODE_2508 = 2508
	private const val LOG_CODE_2509 = 2509
	private const val LOG_CODE_2510 = 2510
	private const val LOG_CODE_2511 = 2511
	private const val LOG_CODE_2512 = 2512
	private const val LOG_CODE_2513 = 2513
	private const val LOG_CODE_2514 = 2514
	private const val LOG_CODE_2515 = 2515
	private const val LOG_CODE_2516 = 2516
	private const val LOG_CODE_2517 = 2517
	private const val LOG_CODE_2518 = 2518
	private const val LOG_CODE_2519 = 2519
	private const val LOG_CODE_2520 = 2520
	private const val LOG_CODE_2521 = 2521
	private const val LOG_CODE_2600 = 2600

	private const val LOG_CODE_2700 = 2700
	private const val LOG_CODE_2701 = 2701
	private const val LOG_CODE_2702 = 2702
	private const val LOG_CODE_2703 = 2703
	private const val LOG_CODE_2704 = 2704
	private const val LOG_CODE_2705 = 2705

	private const val LOG_CODE_2317 = 2317
	private const val LOG_CODE_2318 = 2318
	private const val LOG_CODE_2319 = 2319
	private const val LOG_CODE_2320 = 2320
	private const val LOG_CODE_2321 = 2321
	private const val LOG_CODE_2322 = 2322
	private const val LOG_CODE_2323 = 2323
	private const val LOG_CODE_2324 = 2324
	private const val LOG_CODE_2325 = 2325
	private const val LOG_CODE_2326 = 2326
	private const val LOG_CODE_2327 = 2327
	private const val LOG_CODE_2328 = 2328
	private const val LOG_CODE_2329 = 2329
	private const val LOG_CODE_2330 = 2330
	private const val LOG_CODE_2400 = 2400
	private const val LOG_CODE_2401 = 2401
	private const val LOG_CODE_2402 = 2402
	private const val LOG_CODE_2403 = 2403
	private const val LOG_CODE_2404 = 2404
	private const val LOG_CODE_2405 = 2405
	private const val LOG_CODE_2406 = 2406
	private const val LOG_CODE_2407 = 2407
	private const val LOG_CODE_2408 = 2408
	private const val LOG_CODE_2500 = 2500
	private const val LOG_CODE_2501 = 2501
	private const val LOG_CODE_2502 = 2502

	private const val LOG_CODE_2000 = 2000

	private const val LOG_CODE_2706 = 2706
	private const val LOG_CODE_2800 = 2800
	// Logged at level 16 when loadCache's read loop ends by any exception, the normal end of file
	// included. It is also logged at level 8 when closing the streams throws an IOException.
	private const val LOG_CODE_2900 = 2900
	private const val LOG_CODE_2901 = 2901
	private const val LOG_CODE_3000 = 3000
	private const val LOG_CODE_3001 = 3001
	private const val LOG_CODE_3002 = 3002
	private const val LOG_CODE_4000 = 4000
	private const val LOG_CODE_4001 = 4001
	private const val LOG_CODE_4002 = 4002
	private const val LOG_CODE_4003 = 4003
	private const val LOG_CODE_6000 = 6000
	private const val LOG_CODE_7000 = 7000
	private const val LOG_CODE_7001 = 7001
	private const val LOG_CODE_7002 = 7002
	private const val LOG_CODE_8000 = 8000
	private const val LOG_CODE_8001 = 8001
	private const val LOG_CODE_8002 = 8002
	private const val LOG_CODE_8003 = 8003
	private const val LOG_CODE_8004 = 8004
	// Codes 2001 to 2017 are declared apart from 2000.
	private const val LOG_CODE_2001 = 2001
	private const val LOG_CODE_2002 = 2002
	private const val LOG_CODE_2003 = 2003
	private const val LOG_CODE_2004 = 2004
	private const val LOG_CODE_2005 = 2005
	private const val LOG_CODE_2006 = 2006
	private const val LOG_CODE_2007 = 2007
	private const val LOG_CODE_2008 = 2008
	private const val LOG_CODE_2009 = 2009
	private const val LOG_CODE_2010 = 2010
	private const val LOG_CODE_2011 = 2011
	private const val LOG_CODE_2012 = 2012
	private const val LOG_CODE_2013 = 2013
	private const val LOG_CODE_2014 = 2014
	private const val LOG_CODE_2015 = 2015
	private const val LOG_CODE_2016 = 2016
	private const val LOG_CODE_2017 = 2017
	private const val LOG_CODE_2100 = 2100
	private const val LOG_CODE_2101 = 2101
	private const val LOG_CODE_2102 = 2102
	private const val LOG_CODE_2103 = 2103
	private const val LOG_CODE_2104 = 2104
	private const val LOG_CODE_2105 = 2105
	// Logged at the start of each load, in both the DomainCache constructor and its loadCache,
	// before 2201.
	private const val LOG_CODE_2200 = 2200
}
