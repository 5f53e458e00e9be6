package com.briravio.chantillyDLFR;

import static org.junit.Assert.assertEquals;
import app.location2.LocationTrackerTest;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.location.LocationManager;

import app.container.AppContext;
import app.keys.KeyConstants;
import app.location2.LocationTracker;
import app.page.ListePage;
import app.page.PoiListRenderer;
import app.portal.ContextKeys;
import app.portal.PortalContext;
import app.routes.download.AbstractRoutesDownloadManager;
import app.slideshow.model.ValueList;
import com.briravio.android.APlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import query.ListQuery;

/**
 * Every page type of the player, each opened from its link as a tap sends it through jsGo.go, on
 * the content as it is downloaded (stubs/content): the in-app server picks the page by the
 * category of the item (its type code in conf/LocalCriteria.xml) or by the URL.
 */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    Player player;
    ShadowWebView web;

    /**
     * Starts the player as a new process would, with the location permission granted and the given
     * routes downloaded.
     */
    void start(String... downloadedRoutes) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        for (String route : downloadedRoutes) PlayerTest.downloaded(route);
        player = PlayerTest.start();
        web = shadowOf(player.webView);
    }

    /** The download manager keeps its downloaded routes in a static, which a new process would not have. */
    @After
    public void forgetTheDownloadedRoute() {
        AbstractRoutesDownloadManager.downloadedRouteIds.remove("46-circuit");
    }

    /** The HTML of the page that a tap on the link opens. */
    String open(String link) throws Exception {
        return PlayerTest.go(web, link).data;
    }

    /** The URL of the page shown, without its host and time stamp. */
    String shown() {
        return web.getLastLoadDataWithBaseURL().baseUrl.replaceAll("^content://cam-?\\d+/|&TS=\\d+", "");
    }

    static void has(String page, String... parts) {
        for (String part : parts) assertTrue(part + " in " + page, page.contains(part));
    }

    @Test
    public void homePageListsTheRoutesWithTheirCaptionAndThePages() throws Exception {
        start();
        String home = open("home");
        assertEquals("getInfoFoi?id=10-homepage", shown());
        has(home, "<body id=\"id_page_accueil\"",
                "<div class=\"page_title\">Le circuit du patrimoine</div><div class=\"page_caption\">Moulins et église</div>",
                "jsGo.go('getInfoFoi?id=50-liste&from=10-homepage&vpos=' + currentScroll())",
                "<div class=\"liste_item_text_line\">Le lavoir autrefois</div>",
                "<a class=\"main_menu_item main_menu_item_active\">");
    }

    @Test
    public void placePageShowsItsSlidesListsContactsAndNextPage() throws Exception {
        start();
        String place = open("getInfoFoi?id=44-eglise");
        has(place, "<body id=\"id_page_poi\"", "var hasFS = true;var hasDiapo = true;var hasAudio = true;var hasLongDescription = true;",
                "<div class=\"swiper-legende-text\">La façade</div>\n</div><img src=\"content://cam",
                "/NC/FR/moulin.png\"></div>", "<div class=\"page_caption\">Au cœur du village</div>",
                "\"audioUrl\" : \"/FR/cloches.wav\"", "<div class=\"audio_player_title\">Les cloches</div>",
                "<div class=\"description_long\">Bâtie en 1692", "<div class=\"poi_info_text\">1 place de l'Église, Chantilly</div>",
                "href=\"tel:03-44-00-00-00\">03 44 00 00 00</a>", "href=\"http://www.eglise-chantilly.fr\"",
                "href=\"mailto:accueil@eglise-chantilly.fr\"", "<div class=\"liste_header_text\">À voir aussi</div>",
                "jsGo.go('getInfoFoi?id=42-lavoir&from=44-eglise&vpos=' + currentScroll())",
                "<a class=\"bottom_button  bottom_button_continuer\" href=\"javascript:jsGo.go('getInfoFoi?id=60-quiz-eglise&TS=",
                "src=\"content://cam" + player.getPackageName().hashCode() + "/lf/galanga/js/guide_audio.min.js\"");
    }

    @Test
    public void wayPageShowsItsOrientationImageAndLeadsToThePlace() throws Exception {
        start();
        has(open("getInfoFoi?id=48-vers-moulin"), "<body id=\"id_page_poi_nav\"",
                "<img class=\"incrustation-image-navigation\" src=\"content://cam", "/NC/FR/orientation.png\"",
                "<div class=\"description\">Suivez la Nonette vers le nord.</div>", "id=\"audio_player_0\"",
                "<span>Continuer</span>", "jsGo.go('getInfoFoi?id=42-moulin&TS=");
    }

    @Test
    public void practicalInfoPageShowsItsCaptionAndListWithABackButtonOnly() throws Exception {
        start();
        String info = open("getInfoFoi?id=100-infos");
        has(info, "<body id=\"id_infos_pratiques\"", "<div class=\"page_caption\">Horaires et accès</div>",
                "/NC/FR/lavoir.png\"></div>", "jsGo.go('getInfoFoi?id=13002-bief&from=100-infos&vpos=' + currentScroll())",
                "bottom_button_retour");
        assertFalse(info, info.contains("bottom_button_continuer"));
    }

    @Test
    public void quizPageAsksItsQuestionWithAnswersInTheSameShuffledOrderEachTime() throws Exception {
        start();
        String quiz = open("getInfoFoi?id=60-quiz-eglise");
        has(quiz, "<body id=\"id_page_quiz\"", "<div class=\"page_caption\">De quand date l'église ?</div>",
                "jsGo.go('getQuizzAnswer?id=60-quiz-eglise&answer=good", "<div class=\"button_action_text\">Au XVIIe siècle</div>",
                "&answer=bad1", "<div class=\"button_action_text\">Au XIIe siècle</div>", "&answer=bad2");
        List<String> order = answers(quiz);
        assertEquals(3, order.size());
        for (int again = 0; again < 3; again++) assertEquals(order, answers(open("getInfoFoi?id=60-quiz-eglise")));
    }

    static List<String> answers(String quiz) {
        List<String> answers = new ArrayList<String>();
        for (String part : quiz.split("&answer=")) answers.add(part.substring(0, 4));
        return answers.subList(1, answers.size());
    }

    @Test
    public void quizAnswerIsWonOrLostWithItsTextStepsReplayAndNextPage() throws Exception {
        start();
        String won = open("getQuizzAnswer?id=60-quiz-eglise&answer=good");
        has(won, "<body id=\"id_page_quiz_answer\"", "<div class=\"quiz_mot_wrapper quiz_mot_gagne\">",
                "<div class=\"quiz_mot\">Bravo !</div>", "<div class=\"description\">Bien vu : elle date de 1692.</div>",
                "id=\"liste_item_42-moulin\"", "jsGo.go('getInfoFoi?id=60-quiz-eglise&TS=", "&noSound=1')\"><span>Rejouer</span>",
                "jsGo.go('getInfoFoi?id=42-moulin&TS=");
        open("getInfoFoi?id=44-eglise");
        String lost = open("getQuizzAnswer?id=60-quiz-eglise&answer=bad1");
        has(lost, "<div class=\"quiz_mot_wrapper quiz_mot_perdu\">", "<div class=\"quiz_mot\">Perdu !</div>",
                "<div class=\"description\">Non, elle date de 1692.</div>",
                "<a id=\"liste_item_44-eglise\" class=\"liste_item  already_visited\"");
        // a quiz with no list for its wrong answers
        has(open("getQuizzAnswer?id=7060-quiz&answer=bad1"), "<div class=\"quiz_mot\">Perdu !</div>",
                "<div class=\"description\">Non, c'est la Nonette.</div>");
    }

    @Test
    public void listPageMarksVisitedPlacesAndComesBackToItsScrollPosition() throws Exception {
        start();
        String list = open("getInfoFoi?id=50-liste");
        has(list, "<body id=\"id_page_liste\"", "<div class=\"page_caption\">Trois lieux du village</div>",
                "<div class=\"liste_header_text\">Lieux à visiter</div>", "var hasElementToScrollTo = false;",
                "<a id=\"liste_item_42-moulin\" class=\"liste_item \" href=\"javascript:jsGo.go('getInfoFoi?id=42-moulin&from=50-liste&vpos=' + currentScroll())\">",
                "<div class=\"liste_item_text_line\">Le lavoir</div>");
        open("getInfoFoi?id=42-moulin&from=50-liste&vpos=120.5");
        has(open("getInfoFoi?id=50-liste"), "var hasElementToScrollTo = true; var posToScrollTo = '120.5';",
                "<a id=\"liste_item_42-moulin\" class=\"liste_item  already_visited\"", "<a id=\"liste_item_42-lavoir\" class=\"liste_item \"");
    }

    @Test
    public void lexiconPageIsTheMenusLexicon() throws Exception {
        start();
        String home = open("getHomePage");
        has(home, "href=\"javascript:jsGo.go('getInfoFoi?id=13001-lexicon')\"");
        has(open("getInfoFoi?id=13001-lexicon"), "<body id=\"id_page_lexique\"", "<div class=\"page_caption\">Les mots du patrimoine</div>",
                "<div class=\"liste colonnes-1\">", "<div class=\"liste_item_text_line\">Bief</div>");
    }

    @Test
    public void routePageShowsItsFiguresAndOffersItsDownload() throws Exception {
        start();
        String route = open("getInfoFoi?id=46-circuit");
        has(route, "<body id=\"id_page_itineraire\"", "<div class=\"page_caption\">Moulins et église</div>",
                "<div class=\"infos_parcours_time_text\">2h15</div>", "<div class=\"infos_parcours_distance_text\">4km500</div>",
                "2&nbsp;<span>étapes</span>", "<div class=\"infos_parcours_start_text\">Place de l'église</div>",
                "routesDownloadManager.startDownload('46-circuit', 'Le circuit du patrimoine');",
                "<div class=\"button_action_text button_action_text_data\">Données : 0 Mo</div>", "/NC/FR/circuit.png\">");
        assertFalse(route, route.contains("selectRoute"));
    }

    @Test
    public void downloadedRouteIsStartedBySelectRouteThenListsItsStages() throws Exception {
        start("46-circuit");
        String route = open("getInfoFoi?id=46-circuit");
        has(route, "function camOut_startRoute() {jsGo.go('selectRoute?id=46-circuit')}", "javascript:showPopupStartRoute();",
                "<div class=\"button_action_text\">Choisir ce circuit</div>", "<a class=\"main_menu_item main_menu_item_disabled\">");
        assertFalse(route, route.contains("button_action_download"));
        String started = open("selectRoute?id=46-circuit");
        assertEquals("getInfoFoi?id=46-circuit", shown());
        has(started, "<a class=\"button_action  button_action_yaller\" href=\"nav:49.18", "<div class=\"button_action_text\">Aller au départ</div>",
                "id=\"liste_item_42-moulin\"", "id=\"liste_item_44-eglise\"", "<a class=\"main_menu_item main_menu_item_active\">");
    }

    @Test
    public void settingsPageOffersTheFontSizes() throws Exception {
        start();
        has(open("getInfoFoi?id=500-settings"), "<body id=\"id_page_parametres\"", "<div class=\"page_title\">Paramètres</div>",
                "<a id=\"fontSize_M\" class=\"fontSize fontSize_active\" href=\"javascript:changeBodyClass('fontSize_M');\">",
                "<a id=\"fontSize_XL\" class=\"fontSize\" href=\"javascript:changeBodyClass('fontSize_XL');\">",
                "if (fontSize == 'fontSize_M' ) { fontManager.setFontSizeM(); }");
    }

    @Test
    public void beforeAfterPageComparesItsTwoImagesInLandscape() throws Exception {
        start();
        has(open("getInfoFoi?id=555-avant-apres"), "<body id=\"id_page_before_after\"", "var beforeLabel = 'Avant';",
                "var afterLabel = 'Après';", "var beforeAfterOrientation = 'horizontal';", "var beforeAfterSeparatorPosition = 0.5;",
                "/NC/FR/avant.png\">\n<img src=\"content://cam", "/NC/FR/apres.png\">");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
    }

    @Test
    public void puzzlePageSetsItsPiecesAndGalleryAndQuitsToItsPage() throws Exception {
        start();
        String puzzle = open("getInfoFoi?id=320-puzzle");
        has(puzzle, "<div class=\"game element_to_drop_3\">", "<div class=\"page_caption\">Un jeu pour tous</div>",
                "<div class=\"dragndrop_help_text\">Remettez les images dans l'ordre.</div>",
                "id=\"drop_zone_3\" class=\"mise_en_ordre_5_drop_zone\" data-contain=\"\" data-drag-piece=\"drag_piece_3\"",
                "/lf/galanga/images/jeux/item_bg.png);", "\"5order_2\":{\"url\":\"content:\\/\\/cam",
                "<a class=\"end_quit\" href=\"javascript:jsGo.go('getInfoFoi?id=42-moulin&TS=");
        assertFalse(puzzle, puzzle.contains("drop_zone_4"));
        for (int piece = 1; piece <= 3; piece++) has(puzzle, "mise_en_ordre_5_drag_shadow\" data-drag-piece=\"drag_piece_" + piece);
    }

    @Test
    public void anItemWithoutPageAndAnUnknownIdGoBackHome() throws Exception {
        start();
        open("getInfoFoi?id=50-liste");
        open("getInfoFoi?id=1000-welcome");
        assertEquals("getInfoFoi?id=10-homepage", shown());
        open("getInfoFoi?id=50-liste");
        open("getInfoFoi?id=99-nowhere");
        assertEquals("getInfoFoi?id=10-homepage", shown());
    }

    @Test
    public void listEntriesSortByDistanceFromTheLastFixOrByName() throws Exception {
        start();
        AppContext context = APlayer.bridge.getLoginResult();
        PortalContext portal = (PortalContext) context.getAttribute(ContextKeys.KEY_DEFAULT);
        // the device that the player's position tracker listens to
        LocationManager device = ((LocationTracker) portal.getRequestStore()).getLocationManager();
        // north-east of the mill, out of the push zones
        LocationTrackerTest.fix(device, LocationManager.GPS_PROVIDER, 2.4900, 49.2050);

        ValueList pageContext = new ValueList(new Object[] {portal, portal.getSession(), portal.getAttribute(ContextKeys.KEY_SETTINGS),
                portal.getAttribute(ContextKeys.KEY_PATH_RESOLVER), context.getAttribute(KeyConstants.DEFAULT_KEY)});
        ListQuery places = new ListQuery("50-liste", portal.getSession().lookup("50-liste").getAttribute(1), portal.getSession());
        ListePage page = new ListePage();

        List<PoiListRenderer.Entry> nearest = page.buildEntries(places, pageContext, 2);
        assertEquals(Arrays.asList("42-moulin", "42-lavoir", "44-eglise"), ids(nearest));
        assertTrue(nearest.get(1).distance > nearest.get(0).distance);
        assertEquals(Arrays.asList("44-eglise", "42-lavoir", "42-moulin"), ids(page.buildEntries(places, pageContext, 3)));
        assertEquals(Arrays.asList("42-moulin", "44-eglise", "42-lavoir"), ids(page.buildEntries(places, pageContext, 0)));
    }

    static List<String> ids(List<PoiListRenderer.Entry> entries) {
        List<String> ids = new ArrayList<String>();
        for (PoiListRenderer.Entry entry : entries) ids.add(entry.id);
        return ids;
    }
}
