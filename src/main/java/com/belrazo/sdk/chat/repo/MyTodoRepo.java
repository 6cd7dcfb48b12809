package com.belrazo.sdk.chat.repo;

import com.belrazo.sdk.chat.model.Todo;
import java.util.List;

/**
 * The to-dos assigned to the signed-in user.
 */
public interface MyTodoRepo {

    List<Todo> getAssignToMeTodos();
}
