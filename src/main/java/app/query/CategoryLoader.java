/*
 * Loads a Criteria document from a file or a stream, using a BindingContext whose eight element
 * names and handlers drive an ElementReader. The constructor calls initialize, which builds the
 * binding, reader and schema once, and every later parse reuses that single reader. parse expects
 * the document root to unmarshal to a Criteria and then stamps it with an id, which also computes
 * its matches. filter wraps a loaded Criteria in a FilteredCriteria.
 */
package app.query;

import app.layout.Element;
import app.layout.FontRegistry;
import app.layout.IntMatcher;
import binding.Binding;
import binding.Mapper;
import binding.ParseException2;
import binding.ReaderContext;
import binding.Schema;
import util.IoUtils;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import app.registry.RegisteredComponent.ClassLoadException;
import xml.ElementReader;
import xml.NamespaceStack;

public class CategoryLoader
    extends FontRegistry
{
    public Binding context = null;
    public ReaderContext unmarshaller = null;
    public Schema schema = null;

    public static class BindingContext
        implements Binding
    {
        /**
         * Index i in elementNames, bindingClasses and bindingHandlers describes the same element.
         * CategoryReaders fetches handlers 0, 4, 5 and 6 by number, so reordering any of these
         * arrays breaks those readers.
         */
        public String[] elementNames =
            {
                "category", "e", "me", "valueType", "property",
                "content", "qualifiedLink", "criteria",
            };
        public String[] namespaces =
            {
                "", "http://www.w3.org/XML/1998/namespace",
            };
        public Class[] bindingClasses =
            {
                CategoryBinding.class, OptionsBinding.class, SelfBinding.class, ValueTypeMapper.class,
                PropertyBinding.class, ContentBinding.class, QualifiedLinkMapper.class,
                CriteriaBinding.class,
            };
        public Mapper[] bindingHandlers =
            {
                new CategoryBinding(), new OptionsBinding(), new SelfBinding(), new ValueTypeMapper(),
                new PropertyBinding(), new ContentBinding(), new QualifiedLinkMapper(),
                new CriteriaBinding(),
            };
        public String[] valueBuffer = new String[8];
        public String[] tags = null;

        public BindingContext()
        {}

        @Override
        public ReaderContext newUnmarshaller()
        {
            // Each call returns a new reader over the same shared handler instances and value
            // buffer.
            return new ElementReader(8, bindingHandlers, valueBuffer, elementNames, tags);
        }

        @Override
        public Schema newSchema()
        {
            return new NamespaceStack(null, bindingClasses, namespaces);
        }
    }

    public CategoryLoader()
    {
        super(null, true);
        initialize(true);
    }

    /**
     * Only a Criteria can be filtered; any other Element fails the cast.
     */
    @Override
    public Element filter(Element source, IntMatcher criteria, int id)
    {
        return new FilteredCriteria((Criteria) source, criteria, id);
    }

    @Override
    public Element loadStream(InputStream stream, int id)
        throws ClassLoadException
    {
        return parse(stream, "UTF8", id);
    }

    @Override
    public Element loadFile(String filenmae)
        throws ClassLoadException, FileNotFoundException
    {
        InputStream is = null;
        try
        {
            is = new FileInputStream(filenmae);
            // The file name's hashCode becomes the Criteria id, so the same path always yields the
            // same id. The stream is closed quietly whether parsing succeeds or throws.
            return parse(is, "UTF8", filenmae.hashCode());
        }
        finally
        {
            IoUtils.closeQuietly(is);
        }
    }

    /**
     * On ParseException2 the trace is printed, and then either release() or remove(getName()) from
     * the base class runs, depending on loadMappers; the constructor always passes true.
     */
    public final void initialize(boolean loadMappers)
    {
        try
        {
            context = new BindingContext();
            unmarshaller = context.newUnmarshaller();
            schema = context.newSchema();
        }
        catch (ParseException2 ex)
        {
            ex.printStackTrace();

            if (loadMappers)
            {
                release();
            }
            else
            {
                remove(getName());
            }
        }
    }

    public Element parse(InputStream stream, String encoding, int id)
        throws ClassLoadException
    {
        try
        {
            // The cast requires the document root to be a criteria element. setId then fills
            // matches from the parsed categories, and parse errors are rethrown wrapped in
            // ClassLoadException.
            Criteria element = (Criteria) unmarshaller.unmarshalDocument(stream, encoding);
            element.setId(id);
            return element;
        }
        catch (ParseException2 ex)
        {
            throw new ClassLoadException(ex);
        }
    }
}
