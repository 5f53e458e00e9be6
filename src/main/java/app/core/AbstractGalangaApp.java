/*
 * Sets up the app on top of MediaSettings. load runs the inherited load2, registers this object as
 * the Localizer provider, then sets the default push sound from the "defaultSoundForPush"
 * property. createItems builds the table of slots that pair numeric codes with page handlers.
 * Three of those slots come from abstract factory methods that each concrete subclass must supply.
 * getId returns a fixed identifier.
 */
package app.core;

import app.slideshow.model.BaseSettings;
import app.slideshow.model.MediaSettings;
import app.slideshow.model.Resolver;

import java.io.InputStream;
import java.util.List;

import app.web.Localizer;

import app.page.HomePage;
import app.page.InfosPratiquesPage;
import app.page.LexiquePage;
import app.page.ListePage;
import app.page.PoiNavigationPage;
import app.page.PoiPageRenderer;
import app.page.PuzzlePageRenderer;
import app.page.QuizPageHandler;
import app.page.RouteDetailPageRenderer;
import app.page.SettingsPage;
import app.page.BeforeAfterPage;

import resource.PathResolver;

import app.web.UrlBuilder;

public abstract class AbstractGalangaApp extends MediaSettings {
    @Override
    public void load(InputStream inputStream, InputStream inputStream1, PathResolver pathResolver,
            List list, String string) {

        // The inherited load2 runs before this object is registered as the localization provider
        // and before the sound property is read.
        super.load2(inputStream, inputStream1, pathResolver, list, string);

        // Initialiser le provider de localisation
        Localizer.setProvider(this);

        String defaultSoundForPush = getProperty("defaultSoundForPush");
        // A missing or empty property both fall back to the bundled default file name; a
        // whitespace-only value is kept as it is.
        if (defaultSoundForPush == null || defaultSoundForPush.length() == 0)
            defaultSoundForPush = "CuculusC.wav";
        // defaultSound is an inherited field, so the resolved name is visible to the superclass.
        defaultSound = defaultSoundForPush;
    }

    /**
     * Subclass hook whose result fills slot 70; it is called again every time createItems runs.
     */
    public abstract UrlBuilder createPushSoundProvider();

    @Override
    public String getId() {
        return "galanga";
    }

    @Override
    public BaseSettings.Slot[] createItems() {
        // Each Slot pairs a numeric code with a handler. The array is not in code order (10, 80,
        // 30, …), and codes 153 and 163 carry a null page.
        return new BaseSettings.Slot[] {
                new BaseSettings.Slot(10, new HomePage()),
                new BaseSettings.Slot(80, new RouteDetailPageRenderer()),
                new BaseSettings.Slot(30, new PoiPageRenderer()),
                new BaseSettings.Slot(90, new PoiNavigationPage()),
                new BaseSettings.Slot(100, new InfosPratiquesPage()),
                new BaseSettings.Slot(60, new QuizPageHandler()),
                new BaseSettings.Slot(50, new ListePage()),
                new BaseSettings.Slot(53, new LexiquePage()),
                new BaseSettings.Slot(70, createPushSoundProvider()),
                new BaseSettings.Slot(500, new SettingsPage()),
                new BaseSettings.Slot(555, new BeforeAfterPage()),
                new BaseSettings.Slot(320, new PuzzlePageRenderer()),
                new BaseSettings.Slot(153, null) {
                    // Slots 153 and 163 give no page object but override createResolver to defer
                    // to the subclass factories, so a new Resolver is produced on each call.
                    @Override
                    public Resolver createResolver() {
                        return createPrimaryProvider();
                    }
                },
                new BaseSettings.Slot(163, null) {
                    @Override
                    public Resolver createResolver() {
                        return createSecondaryProvider();
                    }

                }
        };
    }

    public abstract Resolver createSecondaryProvider();

    public abstract Resolver createPrimaryProvider();
}
