/*
 * Describes one template directory and works out what it holds once, in the constructor. The raw
 * name is split into a base name and a suffix after '@', and a prefix before ':' is stripped. The
 * conf fragment files that exist are collected in a fixed order. The root is scanned for every
 * file to copy, leaving out fragments, README, setenv and ssl properties, files for the other OS
 * family and configuration-prompts bundles. Those bundles are read on demand through a class
 * loader rooted at the template directory. The static name helpers work on raw strings.
 */
package com.velrerix.tcruntime.instance.internal.templates;

import com.velrerix.tcruntime.instance.internal.util.FileHandler;
import com.velrerix.tcruntime.instance.internal.util.FileSystemScanner;
import com.velrerix.tcruntime.instance.internal.util.FileUtils;
import com.velrerix.tcruntime.instance.internal.util.OsFamily;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Matcher;

public final class Template {

	/**
	 * Separates a template name from the suffix that tells duplicate templates apart, as in
	 * "base@2".
	 */
	public static final String DUPLICATE_TEMPLATE_NAME_SPECIAL_CHAR = "@";
	
	/**
	 * Rejoins name and suffix, so name "base" and suffix "2" give "base@2".
	 */
	private static final String DUPLICATE_TEMPLATE_FORMAT_STRING_FOR_NAME_SUFFIX = "%s@%s";
	
    private static final String SERVER_XML_FRAGMENT = "conf/server-fragment.xml";
    private static final String SERVER_XML = "conf/server.xml";

    private static final String WEB_XML_FRAGMENT = "conf/web-fragment.xml";
    private static final String WEB_XML = "conf/web.xml";

    private static final String CONTEXT_XML_FRAGMENT = "conf/context-fragment.xml";
    private static final String CONTEXT_XML = "conf/context.xml";

    private static final String TOMCAT_USERS_XML_FRAGMENT = "conf/tomcat-users-fragment.xml";
    private static final String TOMCAT_USERS_XML = "conf/tomcat-users.xml";

    private static final String LOGGING_PROPERTIES_FRAGMENT = "conf/logging-fragment.properties";
    private static final String LOGGING_PROPERTIES = "conf/logging.properties";

    private static final String CATALINA_PROPERTIES_FRAGMENT = "conf/catalina-fragment.properties";
    private static final String CATALINA_PROPERTIES = "conf/catalina.properties";

    private static final String SETENV_PROPERTIES = "bin/setenv.properties";
    private static final String SSL_PROPERTIES = "conf/ssl.properties";
    
    private static final String README_TXT = "README.txt";
    
    /**
     * Files reached through getFragments, getReadme, getEnvironmentProperties and getSslProperties
     * rather than as plain contents; each is compared by exact string equality with the relative
     * path.
     */
    private static final List<String> EXCLUDED_PATHS = Arrays.asList( SERVER_XML_FRAGMENT, WEB_XML_FRAGMENT,
        CONTEXT_XML_FRAGMENT, TOMCAT_USERS_XML_FRAGMENT, LOGGING_PROPERTIES_FRAGMENT, CATALINA_PROPERTIES_FRAGMENT,
        README_TXT, SETENV_PROPERTIES, SSL_PROPERTIES );
    
    /**
     * Only the list for the current OS family is consulted, so Windows drops Unix scripts and
     * libraries and every other OS drops Windows ones.
     */
    private static final List<String> WINDOWS_EXCLUDED_SUFFIXES = Arrays.asList( ".sh", ".so" );
    private static final List<String> UNIX_EXCLUDED_SUFFIXES = Arrays.asList( ".bat", ".dll", ".exe" );
    
    /**
     * These are matched as substrings anywhere in the relative path, so a whole native-library
     * directory is excluded by its name.
     */
    private static final List<String> WINDOWS_EXCLUDED_PATH_CONTENTS = Arrays.asList( "amd64-linux", "x86-linux" );
    private static final List<String> UNIX_EXCLUDED_PATH_CONTENTS = Arrays.asList( "amd64-winnt", "x86-winnt", "win32", "winx86_64" );
    
    /**
     * Holds the raw name with any '@' suffix removed, or, when there is no '@', with any archive
     * prefix before ':' removed.
     */
    private final String name;

    private final File root;

    private final List<Fragment> fragments;

    /**
     * Computed once at construction and sorted, so files added to the directory afterwards do not
     * appear.
     */
    private final SortedSet<String> relativePathsOfContents;
    
    /**
     * This File is built whether or not the file exists; callers must check before reading it.
     */
    private final File environmentProperties;
    
    private final File sslProperties;
    
    private final File readme;
    
    private final String nameSuffix;

    public Template( String name, File root ) {
        this.name = determineName( name );
        // Takes the raw argument rather than this.name, because this.name no longer holds the part
        // after '@'.
        this.nameSuffix = determineNameSuffix( name );
        this.root = root;
        this.fragments = createFragments( root );
        this.relativePathsOfContents = determineRelativePathsOfContents( root );
        this.environmentProperties = new File( root, SETENV_PROPERTIES );
        this.sslProperties = new File( root, SSL_PROPERTIES );
        this.readme = new File( root, README_TXT );
    }

    public String getName() {
        return this.name;
    }
    
    public String getNameSuffix() {
    	return this.nameSuffix;
    }

    public String getBaseName() {
        
    	// Returns group 1 of the shared pattern when it is found anywhere in the name; otherwise
    	// the whole name.
    	Matcher tomcatSpecificMatcher = Templates.TOMCAT_SPECIFIC_TEMPLATE_PATTERN.matcher( this.name );
    	if ( tomcatSpecificMatcher.find() ) {
    		return tomcatSpecificMatcher.group( 1 );
    	}
    	
    	return this.name;
    }
    
    public String getNameForProperties() {
    	// For "base@2" the name is "base" and the suffix "2", giving "base@2"; without '@' the
    	// suffix is empty and only the name is returned.
    	if ( !this.nameSuffix.isEmpty() ) {
    		return String.format( 
        			DUPLICATE_TEMPLATE_FORMAT_STRING_FOR_NAME_SUFFIX, this.name, this.nameSuffix );
    	} else {
    		return this.name;
    	}
    }

    public File getRoot() {
        return this.root;
    }

    public ResourceBundle getResourceBundle( Locale locale ) {
        try {
            // The loader searches only the template root, so a configuration-prompts bundle placed
            // there resolves for the given locale.
            ClassLoader classLoader = AccessController.doPrivileged( new PrivilegedExceptionAction<ClassLoader>() {
            
                @Override
                public ClassLoader run() throws MalformedURLException {
                    return new URLClassLoader( new URL[] { root.toURI().toURL() } );
                }
            } );

            return ResourceBundle.getBundle( "configuration-prompts", locale, classLoader );
        } catch ( PrivilegedActionException pae ) {
            return null;
        } catch ( MissingResourceException mre ) {
            return null;
        }
    }

    public List<Fragment> getFragments() {
        return this.fragments;
    }
    
    public File getReadme() {
      return this.readme;
    }

    public Set<String> getRelativePathsOfContents() {
        return this.relativePathsOfContents;
    }
    
    public File getEnvironmentProperties() {
        return this.environmentProperties;
	}
    
    public File getSslProperties() {
        return this.sslProperties;
	}

    /**
     * The list keeps this order and holds only fragments whose files exist; a template with none
     * gives an empty list.
     */
    private static List<Fragment> createFragments( File templateRoot ) {
        List<Fragment> fragments = new ArrayList<Fragment>();

        addFragmentIfExists( CONTEXT_XML_FRAGMENT, CONTEXT_XML, fragments, templateRoot );
        addFragmentIfExists( SERVER_XML_FRAGMENT, SERVER_XML, fragments, templateRoot );
        addFragmentIfExists( WEB_XML_FRAGMENT, WEB_XML, fragments, templateRoot );
        addFragmentIfExists( TOMCAT_USERS_XML_FRAGMENT, TOMCAT_USERS_XML, fragments, templateRoot );
        addFragmentIfExists( LOGGING_PROPERTIES_FRAGMENT, LOGGING_PROPERTIES, fragments, templateRoot );
        addFragmentIfExists( CATALINA_PROPERTIES_FRAGMENT, CATALINA_PROPERTIES, fragments, templateRoot );

        return fragments;
    }

    private static void addFragmentIfExists(String fragmentPath, String targetPath, Collection<Fragment> xmlFragments, File templateRoot) {
        File fragment = new File( templateRoot, fragmentPath );

        if ( fragment.exists() ) {
            xmlFragments.add( new Fragment( fragment, targetPath ) );
        }
    }

    /**
     *
     * @param root the root directory of the template
     * @return the list of relative paths of files in the template excluding:
     * <ul>
     * <li>The fragment files, README, setenv and ssl properties</li>
     * <li>OS specific shell scripts and library files</li>
     * <li>Configuration prompt bundles</li>
     * </ul>
     */
    private static SortedSet<String> determineRelativePathsOfContents( File root ) {
    	// Each file the scanner hands to the handler becomes a path relative to root and is kept
    	// unless excluded.
    	FileSystemScanner scanner = new FileSystemScanner( root );
    	
        // Declared final so the anonymous handler can add to it; the TreeSet also removes
        // duplicate paths.
        final SortedSet<String> relativePaths = new TreeSet<String>();
        
        FileHandler handler = new FileHandler() {
		
			@Override
			public void handleFile( File file ) {
				String relativePath = FileUtils.getRelativePath( root, file );
                
                if ( !isExcludedContents( relativePath ) ) {
                    relativePaths.add( relativePath );
                }
			}
		};
        
        scanner.scanFileSystem( handler );

        return relativePaths;
    }

    private static boolean isExcludedContents(String path) {
    	// An exact match short-circuits the OS checks, but the prompt-bundle check below still
    	// runs.
    	boolean excluded = EXCLUDED_PATHS.contains( path );

        if ( !excluded ) {
            List<String> suffixes = null;
            List<String> pathContents = null;

            if ( OsFamily.current() == OsFamily.WINDOWS ) {
                suffixes = WINDOWS_EXCLUDED_SUFFIXES;
                pathContents = WINDOWS_EXCLUDED_PATH_CONTENTS;
            } else {
                suffixes = UNIX_EXCLUDED_SUFFIXES;
                pathContents = UNIX_EXCLUDED_PATH_CONTENTS;
            }
            
            for ( String suffix : suffixes ) {
                // For example, on a non-Windows OS "bin/startup.bat" is excluded here by its
                // ".bat" suffix.
                if ( path.endsWith( suffix ) ) {
                    excluded = true;
                    break;
                }
            }
            
            for ( String pathContent : pathContents ) {
                if ( path.contains( pathContent ) ) {
                    excluded = true;
                    break;
                }
            }
        }
        
        // Tests the file name alone, on every OS: "configuration-prompts.properties" and
        // "configuration-prompts_de.properties" both match, because getResourceBundle reads them
        // and they are not copied.
        if (new File(path).getName().matches( "configuration-prompts(_([A-Za-z])+)?.properties" )) {
        	excluded = true;
        }
        
        return excluded;
    }
    
    public static String determineName(String name) {
    	
    	// A duplicate template name carries a suffix after '@';
    	// return the part before it
    	if (name.contains(DUPLICATE_TEMPLATE_NAME_SPECIAL_CHAR)) {
			int indexOf = name.indexOf(DUPLICATE_TEMPLATE_NAME_SPECIAL_CHAR);
			if (indexOf != -1) {
				return name.substring(0, indexOf);
			}
		}
        
        // For example, "bundle.zip:nio" becomes "nio".
        if (hasArchiveName(name)) {
            name = getTemplateNameFromArchiveAndTemplatePair(name);
        }
        return name;
    }
    
    private String determineNameSuffix( String name ) {
    	// The suffix is everything after the first '@'
    	if (name.contains( DUPLICATE_TEMPLATE_NAME_SPECIAL_CHAR )) {
			int indexOf = name.indexOf( DUPLICATE_TEMPLATE_NAME_SPECIAL_CHAR );
			if (indexOf != -1) {
				return name.substring(indexOf + 1);
			}
		}
    	
    	return "";
    }
    
    public static boolean hasArchiveName( String templateName ) {
        int indexOf = templateName.indexOf( ":" );
        return indexOf > -1;
    }
    
    public static String getTemplateNameFromArchiveAndTemplatePair( String templateName ) {
        if ( hasArchiveName( templateName ) ) {
            // Takes the second piece of the split, so "a:b" gives "b"; a name without ':' gives
            // null.
            return templateName.split( ":" )[1];
        }
        return null;
    }
}
