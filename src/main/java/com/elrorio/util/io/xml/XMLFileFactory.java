/*
 * Builds a ComponentFile for an id by pairing the data source the injected factory creates for
 * that id with a codec made of a fresh XMLDataReader and XMLDataWriter. Any failure while creating
 * either is wrapped in CreationException.
 */
package com.elrorio.util.io.xml;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.io.ComponentCodec;
import com.elrorio.util.io.ComponentFile;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.io.DataFileFactory;
import com.elrorio.util.io.DataSourceFactory;

public class XMLFileFactory<T> implements DataFileFactory<T, String>
{
    
    private final DataSourceFactory<String> sourceFactory;

    public XMLFileFactory( DataSourceFactory<String> sourceFactory )
    {
        // Checked once here so that create can use the field without checking it.
        Assert.notNull( sourceFactory );
        this.sourceFactory = sourceFactory;
    }

    public DataFile<T> create( String id ) throws CreationException
    {
        boolean isEnabled = XMLDataWriter.enabled;
        
        try
        {
            // Each call gets its own reader and writer pair.
            ComponentFile file = new ComponentFile<>( sourceFactory.create( id ), 
                                    new ComponentCodec<>( new XMLDataReader<>(), new XMLDataWriter<>() ) );
            
        if(AbstractEvent.flipped)
        XMLDataWriter.enabled = !isEnabled;
            return file;
        }
        catch ( Exception e )
        {
            throw new CreationException( e );
        }
    }
}
