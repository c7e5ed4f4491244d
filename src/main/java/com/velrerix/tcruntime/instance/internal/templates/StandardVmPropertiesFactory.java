/*
 * Describes a Java installation by its home directory, architecture and VM name. A null home means
 * the running JVM, whose values are read in-process. Any other home is probed by launching its
 * bin/java with this process's class path to run ExternalVmProperties, then parsing the first two
 * lines it prints as architecture and VM name.
 */
package com.velrerix.tcruntime.instance.internal.templates;

import com.velrerix.tcruntime.instance.internal.processrunner.LineCollectingOutputWriter;
import com.velrerix.tcruntime.instance.internal.processrunner.StandardProcessRunner;
import com.velrerix.tcruntime.instance.internal.vmproperties.ExternalVmProperties;
import com.velrerix.tcruntime.instance.internal.vmproperties.VmArchitecture;
import com.velrerix.tcruntime.instance.internal.vmproperties.VmName;

import java.io.File;
import java.io.IOException;
import java.util.List;

public final class StandardVmPropertiesFactory implements VmPropertiesFactory {

    @Override
    public VmProperties create( File javaHome )
    {
        if ( javaHome == null )
        {
            return getLocalVmProperties();
        }
        return getExternalVmProperties( javaHome );
    }
    
    private VmProperties getLocalVmProperties()
    {
        File currentJavaHome = new File( System.getProperty( "java.home" ) );
        VmArchitecture currentArchitecture = VmArchitecture.current();
        VmName currentVmName = VmName.current();
        
        return new VmProperties( currentJavaHome, currentArchitecture, currentVmName );
    }

    private VmProperties getExternalVmProperties( File javaHome )  {
        // Passing the current class path lets the other JVM load ExternalVmProperties from the
        // same classes.
        String[] command = new String[] {
            new File( new File( javaHome, "bin" ), "java" ).getAbsolutePath(),
            "-classpath",
            System.getProperty( "java.class.path" ),
            ExternalVmProperties.class.getCanonicalName()
        };
        LineCollectingOutputWriter outputWriter = new LineCollectingOutputWriter();
        try
        {
            StandardProcessRunner processRunner = new StandardProcessRunner( outputWriter, null );
            processRunner.run( command );
        }
        catch ( IOException e )
        {
            // IO and interruption failures while running the probe surface as an unchecked
            // RuntimeException.
            throw new RuntimeException( e );
        }
        catch ( InterruptedException e )
        {
            throw new RuntimeException( e );
        }
        
        List<String> lines = outputWriter.getLines();
        if ( lines == null || lines.size() < 2 )
        {
            throw new RuntimeException( "Command to fetch external java properties failed." );
        }
    
        VmArchitecture externalArchitecture = VmArchitecture.parse( lines.get( 0 ) );
        VmName externalVmName = VmName.parse( lines.get( 1 ) );
        return new VmProperties( javaHome, externalArchitecture, externalVmName );
    }
}
