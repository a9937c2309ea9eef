/*
 * Consumes sync messages from a JMS queue and applies each one to the local database. For each
 * TextMessage it reads the serializerType header and loads that class. It checks that the class is
 * an AbstractSincronizador, creates a new instance, and passes it a SyncContext holding a fresh
 * EntityManager, the message headers and its text. Any failure is logged and reported by returning
 * false. Successful processing, and non-text messages, return true; non-text messages are only
 * logged.
 */
package br.com.zenmeren.dao.sync;

import br.com.zenmeren.util.fila.ConsumidorListener;
import br.com.zenmeren.util.fila.exception.ReenfileirarException;

import javax.jms.Message;
import javax.jms.TextMessage;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.PersistenceException;

import org.apache.log4j.Logger;
import org.utils.core.dao.sync.aop.AbstractSincronizador;
import org.utils.core.dao.sync.aop.SyncContext;

public class AtualizadorDestinoConsumidorListener implements ConsumidorListener {

  private static final Logger LOG = Logger.getLogger(AtualizadorDestinoConsumidorListener.class);

  private EntityManagerFactory entityManagerFactory;

  public AtualizadorDestinoConsumidorListener(EntityManagerFactory entityManagerFactory) {
    this.entityManagerFactory = entityManagerFactory;
  }

  @Override
  public boolean novaMensagem(String fila, Message message) throws ReenfileirarException {
    if (message instanceof TextMessage) {
      TextMessage textmsg = (TextMessage) message;
      // Placeholder kept for the log message if reading the header fails before it is assigned.
      String serializerType = "HEADER_DATA_TYPE nao informado no cabecalho da mensagem";
      try {
        serializerType = textmsg.getStringProperty("serializerType");
        Object instanceSinc = this.getInstanceSerializer(serializerType);
        if (instanceSinc instanceof AbstractSincronizador) {
          AbstractSincronizador<?, ?> sincronizador = (AbstractSincronizador<?, ?>) instanceSinc;

          this.processarMensagemRecebida(textmsg, sincronizador);
        } else {
          // Caught by the generic handler below, which logs it and returns false.
          throw new IllegalArgumentException();
        }
      } catch (PersistenceException e) {
        LOG.warn("Não foi possivel processar concluir a operacao.", e);
        return false;
      } catch (Exception e) {
        LOG.warn("Não foi possivel processar a mensagem pois o conteudo refere-se a uma classe nao processavel nessa versao: " + serializerType, e);
        return false;
      }

    } else {
      LOG.warn("Mensagem enfileirada nao e uma TextMessage entao sera descartada");
    }
    // Reached after successful processing and also after a non-text message is logged and skipped.
    return true;
  }

  private void processarMensagemRecebida(TextMessage textmsg, AbstractSincronizador<?, ?> sincronizador) throws Exception {
    String action = textmsg.getStringProperty("action");
    String originalType = textmsg.getStringProperty("originalType");
    Long timestamp = textmsg.getLongProperty("sync_timestamp");
    // Each message gets its own EntityManager, closed in finally even when processing throws.
    EntityManager entityManager = this.entityManagerFactory.createEntityManager();
    try {
      // Marking the context as SYNCRONIZATION makes preencheTipoMigracao record SINCRONIZADO on
      // migratable entities.
      SyncContext context = new SyncContext(entityManager, action, originalType, timestamp, textmsg.getText(), SyncContext.TYPE.SYNCRONIZATION);

      sincronizador.processarMensagemRecebida(context);
    } finally {
      if (entityManager.isOpen()) {
        entityManager.close();
      }
    }
  }

  private Object getInstanceSerializer(String className) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
    // only sincronizador classes named in the message header may be initialized and instantiated
    Class<?> clazz = Class.forName(className, false, AtualizadorDestinoConsumidorListener.class.getClassLoader());
    // A class outside the hierarchy throws here, before any instance is created, and novaMensagem
    // then returns false.
    if (!AbstractSincronizador.class.isAssignableFrom(clazz)) {
      throw new IllegalArgumentException();
    }
    // Needs an accessible no-argument constructor; otherwise the reflective exceptions propagate
    // to novaMensagem's generic handler.
    return clazz.newInstance();
  }

}
