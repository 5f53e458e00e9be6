package com.briravio.application.limousin.routesDL;

/**
 * Interface de download des routes
 */
public interface IRoutesDownloadManager {

    /**
     * fournit le repertoire associée à une route ou null
     * @param routeId
     */
    String getRouteDirectory(String routeId);

    /**
     * fournit la version de la route ou null
     * @param routeId
     */
    String getRouteVersion(String routeId);

    /**
     * Indique si une route a un téléchargement disponible
     * 
     * Retourne true si une version est disponible sur le serveur mais n'est pas téléchargée en locale  
     * @param routeId
     */
    boolean isRouteUpdateAvailable(String routeId);

    /**
     * fournit la progression du téléchargement en mégaoctets ou null
     * @param routeId
     */
    String getDownloadProgressMega(String routeId);

    /**
     * fournit le pourcentage du téléchargement ou null
     * @param routeId
     */
    String getDownloadProgressPercent(String routeId);

    /***
     * fournit la liste des ids de routes téléchargés 
     */
    String[] getDownloadedRouteIds();

    /**
     * vrai si la route a été téléchargée
     * @param routeId
     */
    boolean isRouteDownloaded(String routeId);

    /**
     * Lancement du téléchargement d'une route donnée
     * @param routeId
     * @param routeVersion
     */
    void startDownload(String routeId, String routeVersion);
}
