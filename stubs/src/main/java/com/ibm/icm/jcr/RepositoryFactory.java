/*
 * Stand-in for the content repository server's com.ibm.icm.jcr.RepositoryFactory. Repositories
 * live in this process (MemoryRepository) and are filled, at first use, from a seed file.
 *
 * Settings, each read from a system property of that name, else from the classpath file
 * repository.properties: repository.default = the name getRepository() gives;
 * repository.NAME.seed = the seed file of repository NAME (a classpath resource or a file path).
 */
package com.ibm.icm.jcr;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.jcr.Repository;

public class RepositoryFactory {

    public static final String SETTINGS = "repository.properties";
    private static final Map REPOSITORIES = new HashMap();
    private static Properties settings;

    public static Repository getRepository() throws RepositoryNotFoundException {
        String name = getSetting("repository.default");
        if (name == null) {
            throw new RepositoryNotFoundException("no default repository (repository.default)");
        }
        return getRepository(name);
    }

    public static synchronized Repository getRepository(String name) throws RepositoryNotFoundException {
        Repository repository = (Repository) REPOSITORIES.get(name);
        if (repository == null) {
            String seed = getSetting("repository." + name + ".seed");
            if (seed == null) {
                throw new RepositoryNotFoundException(name);
            }
            try {
                InputStream in = RepositoryFactory.class.getClassLoader().getResourceAsStream(seed);
                if (in == null) {
                    in = new FileInputStream(new File(seed));
                }
                try {
                    repository = MemoryRepository.load(in);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                throw new RepositoryNotFoundException(name + ": cannot read seed " + seed + ": " + e);
            }
            REPOSITORIES.put(name, repository);
        }
        return repository;
    }

    private static synchronized String getSetting(String key) {
        if (System.getProperty(key) != null) {
            return System.getProperty(key);
        }
        if (settings == null) {
            settings = new Properties();
            try {
                InputStream in = RepositoryFactory.class.getClassLoader().getResourceAsStream(SETTINGS);
                if (in != null) {
                    settings.load(in);
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return settings.getProperty(key);
    }
}
