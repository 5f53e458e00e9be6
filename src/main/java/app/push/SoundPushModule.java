/*
 * Media settings module with the fixed id "limousin". After the parent's load2 it registers itself
 * as the Localizer provider and reads the default push sound from the "defaultSoundForPush"
 * property. createItems maps slot numbers to page renderers. Slots 70 and 150 carry no renderer
 * and instead supply resolvers through the abstract createUrlBuilder and createMediaResolver,
 * which a subclass must implement.
 */
package app.push;

import app.slideshow.model.BaseSettings;
import app.slideshow.model.MediaSettings;
import app.slideshow.model.Resolver;

import java.io.InputStream;
import java.util.List;

import app.web.Localizer;
import app.web.UrlBuilder;

import resource.PathResolver;

import app.destination.DestinationListPage;
import app.destination.DestinationListPage2;
import app.destination.ItineraryPage;
import app.destination.PoiPageRenderer;
import app.destination.PoiPageRenderer2;
import app.destination.QuizPage;
import app.destination.RouteListItems;

abstract public class SoundPushModule extends MediaSettings {
	@Override
	public String getId() {
		return "limousin";
	}

	@Override
	public void load(InputStream stream, InputStream index, PathResolver resolver, List stepList, String eventSoundDir) {
		super.load2(stream, index, resolver, stepList, eventSoundDir);
		Localizer.setProvider(this);
		defaultSound = getProperty("defaultSoundForPush");
		// A missing or empty property falls back to "CuculusC.wav".
		if (defaultSound == null || defaultSound  .length() == 0) {
			defaultSound = "CuculusC.wav";
		}
	}

	@Override
	public BaseSettings.Slot[] createItems() {
		// Slots 30, 90 and 100 each get their own PoiPageRenderer instance. The slot numbers are
		// not listed in ascending order.
		return new BaseSettings.Slot[]{
				new BaseSettings.Slot(10, new DestinationListPage()),
				new BaseSettings.Slot(20, new DestinationListPage2()),
				new BaseSettings.Slot(80,new ItineraryPage()),
				new BaseSettings.Slot(30,new PoiPageRenderer()),
				new BaseSettings.Slot(90,new PoiPageRenderer()),
				new BaseSettings.Slot(100,new PoiPageRenderer()),
				new BaseSettings.Slot(40,new PoiPageRenderer2()),
				new BaseSettings.Slot(60,new QuizPage()),
				new BaseSettings.Slot(50,new RouteListItems()),
				new BaseSettings.Slot(70, null) {
					@Override
					public Resolver createResolver() {
						// Calls the enclosing module's createUrlBuilder each time this slot is
						// asked for a resolver.
						return createUrlBuilder();
					}
				},new BaseSettings.Slot(150, null) {
					@Override
					public Resolver createResolver() {
							// Delegates to the enclosing module's createMediaResolver in the same
							// way for slot 150.
							return createMediaResolver();
					}
						},
		};
	}
	public  abstract UrlBuilder createUrlBuilder();
	public abstract Resolver createMediaResolver();

}
