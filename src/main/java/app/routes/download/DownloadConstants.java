package app.routes.download;

import app.info.AppInfo;
import app.portal.PortalContext;

/**
 * Classe regroupant les paramètres à passer ou à stocker par les objets métiers de la bibliothèque de téléchargements.
 */
public interface DownloadConstants {
    /** l'identifiant pour stocker le gestionnaire de téléchargement dans le contexte de l'application */
    String baseUrl = AppInfo.getIdentifier();
    /** the removal manager is the download manager, under the same key */
    String removalManagerKey = baseUrl;
    /** l'identifiant pour stocker le downloaderManager dans le Portal Context */
    PortalContext.Key routesManager = new PortalContext.Key();
}
