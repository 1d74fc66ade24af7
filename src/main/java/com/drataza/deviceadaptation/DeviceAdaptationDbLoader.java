/*
 * Loads the device adaptation XML, either from the app asset deviceAdaptationDb.xml or from a file
 * path, and parses it into an AdaptationDb with DbXmlHandler. Every failure returns null: parser
 * setup, IO or SAX errors, an unreadable file, or a handler that saw an invalid number. This means
 * callers only have to check for null.
 */
package com.drataza.deviceadaptation;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class DeviceAdaptationDbLoader {
    private AdaptationDb parseDb(InputSource xmlInputSource) {
        AdaptationDb dbConfigAdapted;
        try {
            // Namespace-aware, so DbXmlHandler gets the element names as localName
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XMLReader parser = factory.newSAXParser().getXMLReader();
            // Do not resolve external entities
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DbXmlHandler xmlHandler = new DbXmlHandler(this);
            parser.setContentHandler(xmlHandler);
            parser.parse(xmlInputSource);
            // Null here when the handler reported an error, even though parsing finished.
            dbConfigAdapted = xmlHandler.getResult();
        } catch (ParserConfigurationException | IOException | SAXException e) {
            dbConfigAdapted = null;
        }

        return dbConfigAdapted;
    }

    public final AdaptationDb loadFromAssets(Context context) {
        AdaptationDb dbConfigAdapted;
        try {
            InputStream stream = context.getAssets().open("deviceAdaptationDb.xml");
            dbConfigAdapted = parseDb(new InputSource(stream));
        } catch (IOException e) {
            dbConfigAdapted = null;
        }

        return dbConfigAdapted;
    }

    public final AdaptationDb loadFromFile(String filePath) {
        AdaptationDb dbConfigAdapted;
        try {
            File file = new File(filePath);
            // An unreadable or missing file returns null without throwing.
            if (file.canRead()) {
                FileInputStream stream = new FileInputStream(file);
                dbConfigAdapted = this.parseDb(new InputSource(stream));
                return dbConfigAdapted;
            }
        } catch (IOException e) {
            // The trace is printed and the method falls through to return null.
            e.printStackTrace();
        }

        dbConfigAdapted = null;
        return dbConfigAdapted;
    }
}
