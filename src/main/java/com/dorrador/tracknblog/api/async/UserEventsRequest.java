/*
 * Fetches the user's event list from the server and returns it unchanged, with nothing stored
 * locally. It also reads the signed-in user from the local repository.
 */
package com.dorrador.tracknblog.api.async;

import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.models.UserEvents;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.User;

import java.util.List;

public class UserEventsRequest extends ServerRequest<List<UserEvents>> {

    public UserEventsRequest() {
    }

    @Override
    public List<UserEvents> execute() {
        User user = UserRepo.getInstance().getUser(User.loadUserID());
        return ApiRequest.getService().getUserEvents();
    }
}
