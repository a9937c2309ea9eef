/*
 * Read-only mapping of an eng_usuario row with its login and username.
 */
package br.com.zenmeren.me.entidade;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "eng_usuario")
public class EUsuario {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String login;

    private String username;

    public String getLogin() {
        return login;
    }

    public String getUsername() {
        return username;
    }
}
