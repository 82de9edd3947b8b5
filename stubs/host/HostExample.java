/*
 * Loads the host and module Spring contexts, then runs one of three modes: run executes a stage
 * bean over CSV port files and prints its written rows as CSV, call invokes bean methods by
 * reflection with JSON arguments, and serve exports JMX beans and publishes each Manager-annotated
 * bean over HTTP. Exit status is 0 on success, 1 on a settings or stage error and 2 on bad usage.
 */
package host;

import com.g1.cdq.platform.ComponentContext;
import com.g1.cdq.platform.ServiceManager;
import com.g1.dcg.manager.Manager;
import com.g1.dcg.stage.DataMap;
import com.g1.dcg.stage.DataMapFactory;
import com.g1.dcg.stage.InputPort;
import com.g1.dcg.stage.License;
import com.g1.dcg.stage.OutputPort;
import com.g1.dcg.stage.Report;
import com.g1.dcg.stage.ResourceBundleFactory;
import com.g1.dcg.stage.Settings;
import com.g1.dcg.stage.Stage;
import com.g1.dcg.stage.StageContext;
import com.g1.dcg.stage.StageException;
import com.g1.dcg.stage.ValidationResults;
import com.g1.dcg.stage.sort.RowSorterFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.management.ManagementFactory;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.jdkhttp.JdkHttpServerFactory;
import org.glassfish.jersey.server.ResourceConfig;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jmx.export.annotation.AnnotationMBeanExporter;

/**
 * Host example, a stand-in for the server that loads the matching modules. It loads the module's
 * Spring context beside the host beans and either runs one stage on CSV files, calls the beans'
 * methods that the host calls in Java, or serves the REST managers and the JMX beans.
 *
 * <pre>
 * run &lt;stage bean&gt; &lt;settings.xml&gt; &lt;port0.csv&gt; [&lt;port1.csv&gt;] [name=value ...]
 * call (lines &lt;bean&gt; &lt;method&gt; [&lt;JSON array of the arguments&gt;] on standard input)
 * serve &lt;port&gt;
 * </pre>
 */
public class HostExample {

    public static void main(String[] args) throws Exception {
        if (args.length >= 3 && args[0].equals("run")) {
            System.exit(run(args));
        } else if (args.length == 1 && args[0].equals("call")) {
            call();
        } else if (args.length == 2 && args[0].equals("serve")) {
            serve(Integer.parseInt(args[1]));
        } else {
            System.err.println("usage: run <stage bean> <settings.xml> <port0.csv> [<port1.csv>] [name=value ...]");
            System.err.println("       call   (lines <bean> <method> [<JSON array of the arguments>] on standard input)");
            System.err.println("       serve <port>");
            System.exit(2);
        }
    }

    private static ClassPathXmlApplicationContext loadContext() {
        return new ClassPathXmlApplicationContext("host/host-context.xml", "matching-context.xml");
    }

    private static int run(String[] args) throws IOException {
        try (ClassPathXmlApplicationContext context = loadContext()) {
            Settings settings = context.getBean(args[1] + "Settings", Settings.class);
            ValidationResults results = settings.initialize(new String(Files.readAllBytes(new File(args[2]).toPath()), StandardCharsets.UTF_8));
            if (!results.getErrors().isEmpty()) {
                for (String error : results.getErrors()) {
                    System.err.println("Settings error: " + error);
                }
                return 1;
            }
            List<File> portFiles = new ArrayList<File>();
            Map<String, String> options = new LinkedHashMap<String, String>();
            // An argument with '=' after its first character is an option, so a=b sets a to b
            // while =b counts as a port file; port files keep their order as port indexes 0, 1 and
            // on.
            for (int i = 3; i < args.length; i++) {
                int equals = args[i].indexOf('=');
                if (equals > 0) {
                    options.put(args[i].substring(0, equals), args[i].substring(equals + 1));
                } else {
                    portFiles.add(new File(args[i]));
                }
            }
            CsvStageContext stageContext = new CsvStageContext(settings, portFiles, options);
            Stage stage = context.getBean(args[1], Stage.class);
            try {
                stage.execute(stageContext);
            } catch (StageException e) {
                System.err.println("Stage failed: " + e.getMessage());
                return 1;
            }
            stageContext.printOutput();
            return 0;
        }
    }

    /**
     * Each line of standard input calls a bean's public method with that many parameters, the JSON
     * array's elements converted to their types, and prints the result as JSON. A bean is taken
     * once per run; a failure prints its message and the next line goes on.
     */
    private static void call() throws IOException {
        ObjectMapper json = new ObjectMapper();
        Map<String, Object> beans = new HashMap<String, Object>();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        try (ClassPathXmlApplicationContext context = loadContext()) {
            String line;
            while ((line = in.readLine()) != null) {
                String[] parts = line.trim().split("\\s+", 3);
                if (parts[0].isEmpty()) {
                    continue;
                }
                try {
                    if (parts.length < 2) {
                        throw new IllegalArgumentException("usage: <bean> <method> [<JSON array of the arguments>]");
                    }
                    Object bean = beans.computeIfAbsent(parts[0], context::getBean);
                    JsonNode arguments = parts.length > 2 ? json.readTree(parts[2]) : json.createArrayNode();
                    Method method = null;
                    for (Method candidate : bean.getClass().getMethods()) {
                        // The first method getMethods returns with this name and argument count is
                        // used; parameter types are not compared.
                        if (method == null && candidate.getName().equals(parts[1]) && candidate.getParameterCount() == arguments.size()) {
                            method = candidate;
                        }
                    }
                    if (method == null) {
                        throw new NoSuchMethodException(parts[0] + " has no public " + parts[1] + " with " + arguments.size() + " parameters");
                    }
                    Object[] values = new Object[arguments.size()];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = json.convertValue(arguments.get(i), json.constructType(method.getGenericParameterTypes()[i]));
                    }
                    Object result = method.invoke(bean, values);
                    if (method.getReturnType() != void.class) {
                        System.out.println(json.writeValueAsString(result));
                    }
                } catch (Exception e) {
                    Throwable failure = e instanceof InvocationTargetException ? e.getCause() : e;
                    System.out.println("Failed: " + String.valueOf(failure.getMessage()).replace('\n', ' '));
                }
            }
        }
    }

    private static void serve(int port) throws InterruptedException {
        ClassPathXmlApplicationContext context = loadContext();
        AnnotationMBeanExporter exporter = new AnnotationMBeanExporter();
        exporter.setServer(ManagementFactory.getPlatformMBeanServer());
        exporter.setBeanFactory(context.getBeanFactory());
        exporter.afterPropertiesSet();
        exporter.afterSingletonsInstantiated();

        ResourceConfig config = new ResourceConfig().register(JacksonFeature.class);
        for (Object manager : context.getBeansWithAnnotation(Manager.class).values()) {
            config.registerInstances(manager);
        }
        JdkHttpServerFactory.createHttpServer(URI.create("http://127.0.0.1:" + port + "/"), config);
        System.out.println("Serving on http://127.0.0.1:" + port + "/");
        // Joining the current thread never returns, so the server runs until the process is
        // stopped.
        Thread.currentThread().join();
    }

    /**
     * A stage context over CSV files: a header line, then one row a line, comma separated. The
     * port names are the file names.
     */
    private static class CsvStageContext implements StageContext {
        private final Settings settings;
        private final List<File> portFiles;
        private final Map<String, String> options;
        private final List<DataMap> output = new ArrayList<DataMap>();
        private final Report report = new Report(null);
        private final Map<Class<?>, Object> interfaces = new LinkedHashMap<Class<?>, Object>();

        CsvStageContext(Settings settings, List<File> portFiles, Map<String, String> options) {
            this.settings = settings;
            this.portFiles = portFiles;
            this.options = options;
            interfaces.put(DataMapFactory.class, new DataMapFactory());
            interfaces.put(RowSorterFactory.class, new RowSorterFactory());
            interfaces.put(License.class, new License());
            interfaces.put(Report.class, report);
            interfaces.put(ResourceBundleFactory.class, new ResourceBundleFactory(new File("bundles")));
            interfaces.put(ComponentContext.class, new ComponentContext(ServiceManager.getInstance().createDisposableQueryManager()));
        }

        public InputPort getInputPort(int index) {
            final Iterator<String> lines;
            try {
                lines = Files.readAllLines(portFiles.get(index).toPath(), StandardCharsets.UTF_8).iterator();
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + portFiles.get(index), e);
            }
            final String[] header = lines.hasNext() ? lines.next().split(",", -1) : new String[0];
            return new InputPort() {
                public synchronized DataMap read() {
                    if (!lines.hasNext()) {
                        return null;
                    }
                    String[] values = lines.next().split(",", -1);
                    DataMap row = new DataMap();
                    // A short line pads missing fields with empty strings; values past the header
                    // are dropped.
                    for (int i = 0; i < header.length; i++) {
                        row.put(header[i], i < values.length ? values[i] : "");
                    }
                    return row;
                }
            };
        }

        public String getInputPortName(int index) {
            return portFiles.get(index).getName();
        }

        public OutputPort getOutputPort(int index) {
            return new OutputPort() {
                public synchronized void write(DataMap row) {
                    output.add(row);
                }
            };
        }

        public Object getInterface(Class<?> type) {
            return interfaces.get(type);
        }

        public Settings getSettings() {
            return settings;
        }

        public Map<String, String> getOptions() {
            return options;
        }

        public Object get(String name) {
            return options.get(name);
        }

        void printOutput() {
            // The header is the union of all written rows' field names in first-seen order; a row
            // lacking a field prints it empty.
            Set<String> fields = new LinkedHashSet<String>();
            for (DataMap row : output) {
                fields.addAll(row.keySet());
            }
            System.out.println(String.join(",", fields));
            for (DataMap row : output) {
                List<String> values = new ArrayList<String>();
                for (String field : fields) {
                    values.add(row.get(field) == null ? "" : String.valueOf(row.get(field)));
                }
                System.out.println(String.join(",", values));
            }
        }
    }
}
