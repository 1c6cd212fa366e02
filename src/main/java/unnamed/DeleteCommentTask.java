/*
 * A request that deletes one comment, identified by its id once setComment is called.
 */
package unnamed;

public class DeleteCommentTask extends BaseRequest {
    public DeleteCommentTask(DataListener listener) {
        super("/interact/delete-comment", listener);
    }

    public void setComment(Comment comment) {
        param("comment_id", comment.id);
    }
}
