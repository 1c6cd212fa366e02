package unnamed;

public class DeleteCommentTask extends BaseRequest {
    private Comment comment;

    public DeleteCommentTask(DataListener listener) {
        super("/interact/delete-comment", listener);
    }

    public void setComment(Comment comment) {
        this.comment = comment;
        param("comment_id", comment.id);
    }

    public Comment getComment() {
        return comment;
    }
}
