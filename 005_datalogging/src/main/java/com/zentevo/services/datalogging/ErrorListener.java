package com.zentevo.services.datalogging;

/**
 * Classe de gestion des erreurs d'un datalogging provoquées par la classe Table.
 */
public interface ErrorListener
{	
	// Error Number
	int NO_ERROR = 0;
	/**
	 * Codes are ranked by value. Datalogging keeps only the largest, so a higher number must mean
	 * a more severe error.
	 */
	int OLD_LOG_PRESENT = 2;
	int VAR_NOT_ACCESSIBLE = 10;
	int COMERROR = 11;
	int URL_NOT_ACCESSIBLE = 12;
	int MEDIA_FULL = 13;
	int RAM_FULL = 14;
	int ERROR_FILE_SYSTEM = 15;
	int NAME_SPACE_ERROR = 16;
    int TOO_MANY_TABLES = 17;
    int TOO_MANY_VAR_IN_TABLES = 18;
    int NO_TABLE_DEFINED = 19;
	
	// Error status
	public static String NONE_VALUE = "none";
    public static String BAD_QUALITY = "BQ";
	/**
	 * RUN_STATE is 1, above NO_ERROR, so NO_ERROR never replaces a running state.
	 */
	public static int RUN_STATE = 1;
	
	/**
	 * Interface qui sera notifiée de chaque erreur.
	 * @param err code de l'erreur.
	 * @param message message d'erreur.
	 */
	void errorOccured(int err, String message);

	/**
	 * Interface qui sera notifiée de chaque erreur.
	 * @param err code de l'erreur.
	 * @param message message d'erreur.
	 * @param table index de la table concernée.
	 */
	void errorOccured(int err, String message, int table);

}
