/*
 * Supplies French display text for a server administration and monitoring interface, covering
 * pools, sessions, view objects, logging and performance metrics. Text is keyed by fixed string
 * identifiers, and the same key must exist in the other language bundles of this family for a
 * lookup to switch language. The standard ResourceBundle machinery calls getContents to read the
 * key/value pairs, and callers then fetch text with getString. A few values hold {0} or {1}
 * placeholders that are meant to be filled in with java.text.MessageFormat.
 */
package oracle.jbo.server.emd;

import java.util.ListResourceBundle;

/**
 * The _fr suffix is what lets ResourceBundle.getBundle choose this class for a French locale. When
 * a bundle is loaded that way, a key absent here is looked up in its parent bundle, the one with
 * the same base name and no suffix, if that class exists.
 */
public class BC4JServerResourceBundle_fr extends ListResourceBundle
{
  /**
   * getBundle creates the bundle by reflection, so the class needs a public constructor with no
   * arguments. Adding required parameters would make loading fail for the French locale.
   */
  public BC4JServerResourceBundle_fr()
  {
  }

  /**
   * ListResourceBundle calls this when it first needs a value and builds its own lookup table from
   * the rows. Each row must have exactly two elements: a non-null String key followed by a
   * non-null value, or loading throws.
   */
  public Object[][] getContents()
  {
    // The static array is returned directly rather than a new copy, so every instance of this
    // bundle reads the same rows.
    return contents;
  }

  /**
   * Each row pairs a key with its French text, and row order has no effect on lookup. If a key
   * were repeated, only one of its values could be reached. In values that contain placeholders,
   * the apostrophe is written twice because MessageFormat treats a single quote as the start of
   * quoted text. A single quote would leave the placeholders after it unfilled. For example,
   * APP_MOD_POOL formatted with "P1" gives "Pool de modules d'application : P1". FULL_TARGET with
   * the strings "a" and "b" gives "a:b". DEPLOY_MANAGER_BEAN takes two arguments, the instance
   * first, then the deployment target. Values without placeholders keep single apostrophes and
   * should be shown as returned, not passed through MessageFormat.
   */
  static final Object[][] contents =
  {
    { "NAME", "Nom" },
    { "PROPERTY_NAME", "Nom de propriété" },
    { "GROUP", "Groupe de propriétés ADF BC" },
    { "GROUP_DESC", "Description du groupe de propriétés" },
    { "GROUP_TOTAL_NUMBER", "Nombre total de propriétés" },
    { "VO_LIST", "Liste des objets Vue (View Objects)" },
    { "VO_INSTRUCTION", "Un objet Vue (View Object) collecte les données auxquelles un client peut accéder, généralement via une interrogation SQL pour extraire des données de la base." },
    { "VO_NAME", "Nom de l'objet Vue (View Object)" },
    { "VO_SQL_CLAUSE", "Interrogation SQL" },
    { "VO_RANGE_SIZE", "Taille de la plage" },
    { "VO_FETCH_SIZE", "Taille de la plage"},
    { "VIEWOBJECTS_NAME", "Objets Vue (View Objects)"},
    { "VO_ORDER_CLAUSE", "Clause ORDER BY" },
    { "VO_READ_ONLY", "Lecture seule" },
    { "VO_EXECUTABLE", "Exécuté" },
    { "VO_WHERE_CLAUSE", "Clause WHERE" },
    { "VO_ROWS_FETCH", "Lignes extraites" },
    { "VO_FORWARD_ONLY", "Mode forward_only"},
    { "VO_MAX_FETCH_SIZE", "Taille maximale de l'extraction"},
    { "VO_ATTR", "Attributs" },
    { "VO_ATTR_NAME", "Nom d'attribut" },
    { "VO_ATTR_KIND", "Type d'attribut" },
    { "VO_ATTR_TYPE", "Type Java" },
    { "VO_ATTR_COLNAME", "Nom de colonne" },
    { "VO_ATTR_PREC",  "Précision" },
    { "VO_ATTR_SCALE", "Echelle" },
    { "VO_ATTR_INDEX", "Index d'attribut" },
    { "BC4J_INST_LIST", "Instances ADF BC" },
    { "TOTAL_AM_NUMBER", "Modules d'application" },
    { "BC4J_INFO", "Informations ADF BC" },
    { "BC4JON", "ADF BC activé" },
    { "EM", "Oracle Enterprise Manager" },
    { "OVERVIEW", "Aperçu" },
    { "OK" , "OK" },
    { "CANCEL" , "Annuler" },
    { "SINCE" ,  "Depuis (heure de début)" },
    { "CURRENT_STATUS" ,  "Statut en cours" },
    { "APP_MOD_VO_NUMBER" , "Objets Vue (View Objects)" },
    { "APP_MOD_VL_NUMBER" , "Liens inter-vues" },
    { "POOL_NUMBER" , "Nombre de pools" },
    { "TOTAL_JVM_MEM" , "Mémoire JVM totale (Mo)" },
    { "FREE_JVM_MEM" , "Mémoire JVM disponible (Mo)" },
    { "CPU_USAGE" , "Utilisation de l'UC (%)" },
    { "MEMORY_USAGE" , "Utilisation de la mémoire" },
    { "REQUESTS_PER_SEC" , "Demandes/s" },
    { "STATE_MANAGEMENT" , "Statistiques de gestion d'états" },
    { "ADMINISTRATION" , "Administration" },
    { "LOG" , "Journal" },
    { "LOG_READER" , "Visualiser le journal" },
    { "CONFIG_FILE" , "Fichier de configuration" },
    { "LOG_ENABLE" , "Journalisation activée" },
    { "OC4J_INST_NAME", "Nom d'instance OC4J" },
    { "LISTENING_PORT", "Port d'écoute" },
    { "TABLE_INDEX", "Numéro" },
    { "PERFORMANCE", "Performances"},
    { "APP_MOD_LIST" , "Pools de modules d'application" },
    { "SESSION_STATISTICS" , "Statistiques des sessions" },
    { "BC4J_RT_PARAS" , "Paramètres d'exécution ADF BC" },
    { "PROP_ADMIN" , "Administration des propriétés" },
    { "APP_MOD_INSTANCE_NO" , "Index des instances" },
    { "APP_MOD_SESSION_NAME" , "Infos relatives aux sessions" },
    { "APP_MOD_INST_TITLE" , "Instances de module d'application" },
    { "BC4J_RT_DEF_PARAS" , "Paramètres par défaut" },
    { "AM_POOL_INSTRUCTION" , "Un pool de modules d'application est un gestionnaire de ressources contenant plusieurs instances de module d'application que les clients peuvent partager, ce qui améliore les performances et l'évolutivité." },
    { "LOG_ADMIN" , "Journalisation" },
    { "APP_MOD_NESTED" , "Modules d'application imbriqués" },
    { "LOG_ADMIN_ENABLE_CONFIRM_OK" , "Mise à jour de la fonction journal ADF BC réussie." },
    { "LOG_ADMIN_DISABLE_CONFIRM_OK" , "Désactivation du journal ADF BC réussie." },
    { "LOG_ADMIN_SETTINGS_CONFIRM_FAILED" , "Echec de la mise à jour du journal ADF BC." },
    { "PROP_ADMIN_SETTINGS_CONFIRM_FAILED" , "Echec de la mise à jour des propriétés ADF BC." },
    { "PROP_ADMIN_SETTINGS_CONFIRM_OK" , "Mise à jour des propriétés ADF BC réussie." },
    { "INIT_POOL_SIZE_LABEL" , "Taille d'origine du pool" },
    { "MAX_POOL_SIZE_LABEL" , "Taille maximale du pool" },
    { "MIN_AVAIL_POOL_SIZE_LABEL" , "Taille minimale disponible" },
    { "MAX_AVAIL_POOL_SIZE_LABEL" , "Taille maximale disponible" },
    { "REF_POOL_SIZE_LABEL" , "Taille de pool référencée" },
    { "MAX_POOL_INACTIVE_AGE_LABEL" , "Temporisation de l'instance inactive (s)" },
    { "POOL_MONITOR_SLEEP_INTERVAL_LABEL" , "Intervalle d'appel du pool (s)" },
    { "POOL_DO_AM_POOLING_LABEL" , "Activer le pool d'applications" },
    { "POOL_DO_FAILOVER_LABEL" , "Etat de la transaction de changement de base suite à une panne de la base principale sur une version gérée" },
    { "POOL_DYNAMIC_JDBC_LABEL" , "Prendre en charge les informations d'identification et de connexion JDBC dynamiques" },
    { "POOL_DO_CONN_POOLING_LABEL" , "Déconnecter le module d'application sur la version" },
    { "POOL_RESET_NON_TXN_LABEL" , "Réinitialiser l'état non transactionnel sur une version non gérée" },
    { "POOL_STATISTICS" , "Statistiques de module d'application" },
    { "POOL_SESSION" , "Statistiques des sessions" },
    { "POOL_ADMIN" , "Configuration du pool et de l'évolutivité" },
    { "POOL_PARAMETER" , "Paramètres du pool" },
    { "POOL_ADMIN_SETTINGS_CONFIRM_FAILED" , "Echec de la mise à jour des paramètres de pool." },
    { "POOL_ADMIN_SETTINGS_CONFIRM_OK" , "Mise à jour des paramètres de pool réussie." },
    { "PARAMETER_SET_FAILED" , "Echec de la définition des paramètres du pool de modules d'application." },
    { "APP_MOD_DETAIL_NAME" , "Infos relatives aux pools" },
    { "APP_MOD_AVAILABLE" , "Disponible" },
    { "APP_MOD_INSTANCE" , "Instance" },
    { "APP_MOD_NAME" , "Nom du module d'application" },
    { "APP_MOD_POOL" , "Pool de modules d''application : {0}" },
    { "APP_MOD_POOL_NAME" , "Nom" },
    { "APP_MOD_POOL_CREATED_TIME" , "Créé" },
    { "APP_MOD_CREATE_TIME" , "Durée de création (ms)" },
    { "APP_MOD_LAST_CREATE_TIME" , "Durée de création du dernier module d'application (ms)" },
    { "APP_MOD_USER_DATA" , "Données utilisateur" },
    { "APP_MOD_TITLE" , "Informations relatives aux pools" },
    { "APP_MOD_STATISTICS" , "Statistiques de module d'application" },
    { "APP_MOD_POOL_STATISTICS" , "Statistiques des pools de modules d'application" },
    { "APP_MOD_AGE" , "Statistiques sur l'âge des modules d'application" },
    { "APP_MOD_LIFE" , "Statistiques sur la durée de vie des modules d'application" },
    { "APP_POOL_USE" , "Statistiques d'utilisation de pool d'applications" },
    { "SERVER_CONFIGURATION" , "Configuration du serveur" },
    { "SESSION_TITLE", "Informations relatives aux sessions" },
    { "REFRESH_TIME", "Régénéré à {0}" },
    { "SESSION_AGE", "Statistiques sur l'âge des sessions" },
    { "NO_DATA", "Aucune donnée disponible" },
    { "STOP_SERVER" , "Arrêter le serveur" },
    { "RESTART_SERVER" , "Redémarrer le serveur" },
    { "OC4J_ADMIN_PARAMETER" , "Administration RMI/EJB OC4J"},
    { "OC4J_USERNAME" , "Nom utilisateur de l'administrateur OC4J :"},
    { "OC4J_PASSWORD" , "Mot de passe de l'administrateur OC4J :"},
    { "JAVA_RT_PARAS" , "Paramètres d'exécution Java" },
    { "PARAMETER_NAME" , "Nom de paramètre"},
    { "PARAMETER_DESC" , "Description"},
    { "PARAMETER_VALUE", "Valeur"},
    { "DEPLOY_MANAGER_BEAN", "Echec de la connexion au bean ADF BC Enterprise Manager sur l''instance OC4J {0}. Déployez le bean ADF BC Enterprise Manager vers {1}. "},
    { "EM_TITLE", "Oracle Enterprise Manager - {0}"},
    { "CONNECT_ERROR", "Echec de la connexion à l''instance OC4J {0}. Cliquez sur Régénérer la page et essayez de nouveau."},
    { "UNKNOWN", "Non disponible" },
    { "STATUS", "Statut"},
    { "UP", "Démarré"},
    { "DOWN", "Arrêté"},
    { "FULL_TARGET", "{0}:{1}"},
    { "PARAMETER_INVALID", "est une valeur non valide. Modifiez-la."},
    { "INVALID_POOL_MONITOR_SLEEP_INTERVAL", "Intervalle d'appel de pool non valide"},
    { "INVALID_MAX_POOL_INACTIVE_AGE", "Temps maximal d'inactivité de la ressource en pool non valide"},
    { "MORE_METRICS", "Plus de mesures" },
    { "LOAD_METRICS", "Mesures de chargement"},
    { "GENERAL", "Général"},
    { "RESPONSE_AND_LOAD", "Temps de réponse et chargement"},
    { "TIME_NORMALIZED_RATE_METRIC", "Mesure normalisée dans le temps" },
    { "SIMPLE_METRIC", "Mesure simple"},
    { "LOAD_METRICS_INTRO", "Bienvenue sur la page Mesures de chargement ! La page Mesures de chargement affichera les éléments suivants..."},
    { "REFRESH_DATA_TEXT", "Régénérer les données"}
  };
}
