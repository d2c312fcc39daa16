// Stand-in for Firebase Installations (not served by any registry here): one id, generated once per
// process, handed back through a play-services-tasks Task.
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.UUID;

public final class FirebaseInstallations {
    private static final FirebaseInstallations INSTANCE = new FirebaseInstallations();
    /**
     * Regenerated per process; Firebase keeps its id across restarts.
     */
    private static final String ID = UUID.randomUUID().toString().replace("-", "");

    private FirebaseInstallations() {}

    public static FirebaseInstallations getInstance() {
        return INSTANCE;
    }

    public Task<String> getId() {
        return Tasks.forResult(ID);
    }
}
