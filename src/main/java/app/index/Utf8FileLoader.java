package app.index;

import tree.Style;
import tree.TextLoader;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import app.belrirel.xml.BelrirelReader;
import binding.NamespaceSource;
import binding.ParseException2;
import binding.ReaderContext;
import binding.ReaderFactory;
import app.registry.RegisteredComponent;
import util.IoUtils;

/**
 * Charge une instance de {@link Style} à partir de données encodées en UTF-8
 */
public class Utf8FileLoader extends TextLoader {

    public ReaderFactory parserFactory = null;
    public ReaderContext parser = null;
    public NamespaceSource ctx = null;

    /**
     * Constructeur par défaut du loader.
     */
    public Utf8FileLoader() {
        // The parser is set up in the constructor, with removeOnError true.
        super(null, true);
        reInit(true);
    }

    /**
     * Transform input stream to a Style instance.
     */
    @Override
    public Style load(InputStream stream) throws RegisteredComponent.ClassLoadException {
        // The stream is always decoded as UTF-8.
        return parseStream(stream, "UTF8");
    }

    /**
     * Charge les données d'un fichier dont la localisation est indiquée en paramètre.
     * 
     * @param filePath localisation du fichier contenant les données à charger
     * @return le Style chargé
     * @throws ClassLoadException si les données stockées dans le fichier sont invalides
     * @throws FileNotFoundException si le fichier indiqué n'existe pas
     */
    @Override
    public Style loadFile(String filePath) throws RegisteredComponent.ClassLoadException, FileNotFoundException {
        FileInputStream in = null;
        // The stream is closed whether parsing succeeds or throws.
        try {
            in = new FileInputStream(filePath);
            return parseStream(in, "UTF8");
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    /**
     * Final because the constructor calls it, so a subclass cannot run an override before its own
     * fields are set. On failure, fields assigned before the failing call keep their new values.
     * With removeOnError, TextLoader.clearInstance() is called; otherwise only this loader's name
     * is removed.
     */
    public final void reInit(boolean removeOnError) {
        // Initialisation du parseur XML
        try {
            parserFactory = new BelrirelReader.ReaderConfig();
            parser = parserFactory.createReader();
            ctx = parserFactory.createWriter();
        } catch (ParseException2 e) {
            // En cas d'échec, on désenregistre le loader
            e.printStackTrace();
            if (removeOnError) {
                TextLoader.clearInstance();
            } else {
                TextLoader.removeByName(getName());
            }
        }
    }

    /**
     * Parcourt un flux de données et le transforme en Style
     * 
     * @param in le flux à parser
     * @return le Style lu
     * @throws ClassLoadException
     */
    public Style parseStream(InputStream in, String encoding) throws RegisteredComponent.ClassLoadException {
        Style file;
        try {
            // Parse errors are wrapped in ClassLoadException. A result that is not a Style throws
            // ClassCastException.
            file = (Style) parser.parse(in, encoding);
        } catch (ParseException2 e) {
            throw new RegisteredComponent.ClassLoadException(e);
        }

        return file;
    }

}
