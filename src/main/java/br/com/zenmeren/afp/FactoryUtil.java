/*
 * Hands out one lazily built instance per requested type, grouped into registries keyed by profile
 * name. getFactory returns the registry for a profile and creates it on first request. get serves
 * the cached instance, or builds one through criar from the registered implementation or from the
 * type itself. replace changes the implementation and evicts the cached instance; every map is
 * concurrent.
 */
package br.com.zenmeren.afp;

import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FactoryUtil {

    /**
     * Profile key used by the no-argument getFactory.
     */
    private static final String SEM_PERFIL = "";

    private static final Map<String, FactoryUtil> REGISTROS = new ConcurrentHashMap<>();

    private final Map<Class<?>, Class<?>> implementacoes = new ConcurrentHashMap<>();

    private final Map<Class<?>, Object> instancias = new ConcurrentHashMap<>();

    private FactoryUtil() {
    }

    public static FactoryUtil getFactory() {
        return getFactory(SEM_PERFIL);
    }

    public static FactoryUtil getFactory(String profile) {
        return REGISTROS.computeIfAbsent(profile, p -> new FactoryUtil());
    }

    /**
     * Two threads may both build an instance; putIfAbsent keeps the first one stored, the other is
     * discarded, and both callers return the stored object.
     */
    public <T> T get(Class<T> type) {
        Object instancia = instancias.get(type);
        if (instancia == null) {
            Object nova = criar(implementacoes.getOrDefault(type, type));
            instancia = instancias.putIfAbsent(type, nova);
            if (instancia == null) {
                instancia = nova;
            }
        }
        return type.cast(instancia);
    }

    /**
     * Objects already returned by get keep the old class; only calls after this build impl.
     */
    public <T> void replace(Class<T> type, Class<? extends T> impl) {
        implementacoes.put(type, impl);
        instancias.remove(type);
    }

    /**
     * Needs a public no-argument constructor; an interface or abstract class with no registered
     * implementation fails here.
     */
    private static Object criar(Class<?> classe) {
        if (classe.isInterface() || Modifier.isAbstract(classe.getModifiers())) {
            throw new IllegalStateException("Nenhuma implementacao registrada para " + classe.getName());
        }
        try {
            return classe.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Nao foi possivel instanciar " + classe.getName(), e);
        }
    }
}
