/*
 * Singleton caching the logged-in User. It reads the user lazily from UserService and attaches
 * PropertyChangeSupport, so change events save the whole user back. reset merges new values into
 * the cached user or saves and reloads. logout only clears the in-memory copy.
 */
package com.torlelio.doctormobile.manager;

import com.torlelio.doctormobile.model.User;
import com.torlelio.doctormobile.service.logic.UserService;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class LoginUserManager implements PropertyChangeListener {

    @Bean
    protected UserService userService;

    private User user = null;

    /**
     * 读取用户， 优先从内存中读取，如果没有，再从数据库中读取
     * 这个方法只能在登录成功后才能执行，不能在页面初始化的时候执行
     */
    public synchronized User getUser() {
        if (user == null) {
            loadUser();
        }
        return user;
    }

    public void save(User u) {
        userService.saveUser(u);
    }

    /**
     * With no cached user, the new one is saved and re-read so it gets listeners. Otherwise,
     * values are copied into the cached instance so existing holders see them.
     */
    public User reset(User u) {
        User us;
        if (user == null) {
            save(u);
            us = loadUser();
        } else {
            user.copy(u);
            save(user);
            us = user;
        }
        return us;
    }

    public User loadUser() {
        user = userService.findUser();
        // If no user is stored, the field stays null and every later getUser call queries
        // UserService again.
        if (user != null) {
            PropertyChangeSupport pcs = new PropertyChangeSupport(user);
            user.setChangeSupport(pcs);
            user.addPropertyChangeListener(this);
        }
        return user;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        save(user);
    }

    public void logout() {
        // Only the memory cache is dropped. The stored user is not deleted, so a later getUser
        // reloads it if UserService still finds it.
        user = null;
    }
}
