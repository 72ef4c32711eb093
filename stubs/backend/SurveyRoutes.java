// Stand-in for the app's backend (REST + chat socket) for runs and tests here: the survey endpoints
// beyond taking one (form summary, submissions of a form, approving or rejecting a submission, the
// approval lists and counts (form submissions and content sent for review), departments, locations
// and the signed upload urls of survey media).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

final class SurveyRoutes {

    private SurveyRoutes() {
    }

    static void register(StubBackend b) {
        Store s = b.store;

        b.route("GET", "forms/{id}/summary", c -> {
            JsonObject form = form(s, c.path.get("id")).deepCopy();
            form.addProperty("submissionCount", submissions(s, form, null).size());
            form.addProperty("url", b.baseUrl() + "pub/forms/" + form.get("uuid").getAsString());
            return form;
        });
        b.route("GET", "forms/{id}/submissions", c -> pageOf(c, submissions(s, form(s, c.path.get("id")), null)));
        b.route("GET", "forms/{id}/submissions/{userId}", c -> pageOf(c, submissions(s, form(s, c.path.get("id")), c.pathInt("userId"))));
        b.route("GET", "forms/{contentId}/submissions/approval/{submissionId}", c -> {
            JsonObject form = form(s, c.path.get("contentId")).deepCopy();
            form.add("surveySubmission", submission(s, submissionOf(s, form, c.pathInt("submissionId"))));
            return form;
        });

        // an approver of the form decides once on a pending submission: 1 approves, 2 rejects
        b.route("POST", "forms/{surveyId}/submissions/approval/{id}", c -> {
            JsonObject form = form(s, c.path.get("surveyId"));
            JsonObject sub = submissionOf(s, form, c.pathInt("id"));
            if (!approvers(form).contains(new JsonPrimitive(c.userId))) throw new Call.Refusal(403, "Not an approver");
            int status = c.bodyObject().has("status") ? c.bodyObject().get("status").getAsInt() : -1;
            if (status != 1 && status != 2) throw new Call.Refusal(400, "Invalid status");
            if (sub.get("approvalStatus").getAsInt() != 0) throw new Call.Refusal(409, "Already reviewed");
            sub.addProperty("approvalStatus", status);
            sub.addProperty("approvedBy", c.userId);
            return approval(s, sub);
        });

        b.route("GET", "approvals", c -> {
            int status = c.queryInt("status", 0);
            String type = c.query("contentType");
            JsonArray rows = new JsonArray();
            if (type == null || type.isEmpty() || "9".equals(type)) {
                for (JsonObject sub : awaiting(s, c.userId, status)) rows.add(approvalItem(s, sub));
            }
            for (JsonObject item : submitted(s, c.userId, status)) {
                if (type == null || type.isEmpty() || type.equals(String.valueOf(kind(item)))) rows.add(reviewItem(s, item));
            }
            if ("ASC".equalsIgnoreCase(c.query("order"))) {
                JsonArray reversed = new JsonArray();
                for (int i = rows.size() - 1; i >= 0; i--) reversed.add(rows.get(i));
                rows = reversed;
            }
            return pageOf(c, rows);
        });
        // what waits for the caller, by kind: posts (4), recognitions (7), form submissions (9)
        b.route("GET", "approvals/count", c -> {
            int posts = 0, recognitions = 0, forms = awaiting(s, c.userId, 0).size();
            for (JsonObject item : submitted(s, c.userId, 0)) if (kind(item) == 7) recognitions++; else posts++;
            return StubBackend.obj("count", posts + recognitions + forms, "postCount", posts, "recognitionCount", recognitions, "formCount", forms);
        });

        b.route("GET", "department", c -> pageOf(c, named(s.list("departments"), c.query("search"))));
        b.route("GET", "location", c -> pageOf(c, named(s.list("locations"), c.query("search"))));
        b.route("GET", "location/{id}", c -> {
            JsonObject location = s.find("locations", "id", c.path.get("id"));
            if (location == null) throw new Call.Refusal(404, "Location not found");
            return location;
        });

        // where each named file of a survey answer is to be uploaded, with the media id it gets
        b.route("POST", "getSignedUrl", c -> {
            JsonArray answer = new JsonArray();
            JsonElement names = c.bodyObject().get("fileNames");
            if (names == null || !names.isJsonArray() || names.getAsJsonArray().size() == 0) throw new Call.Refusal(400, "No files");
            for (JsonElement name : names.getAsJsonArray()) {
                int id = s.newId();
                String path = "media/" + id + "/" + name.getAsString();
                answer.add(StubBackend.obj("signedUrl", b.baseUrl() + path, "mediaId", id, "filePath", path));
            }
            return answer;
        });
    }

    private static JsonObject form(Store s, String idOrUuid) {
        JsonObject form = s.find("forms", "id", idOrUuid);
        if (form == null) form = s.find("forms", "uuid", idOrUuid);
        if (form == null) throw new Call.Refusal(404, "Survey not found");
        return form;
    }

    private static JsonArray approvers(JsonObject form) {
        return form.has("approverIds") ? form.getAsJsonArray("approverIds") : new JsonArray();
    }

    /** A stored submission; one of a form with approvers starts pending (0). */
    private static JsonObject stored(JsonObject form, JsonObject sub) {
        if (!sub.has("approvalStatus")) sub.addProperty("approvalStatus", approvers(form).size() > 0 ? 0 : 1);
        return sub;
    }

    private static JsonArray submissions(Store s, JsonObject form, Integer userId) {
        JsonArray found = new JsonArray();
        for (JsonElement e : s.list("submissions")) {
            JsonObject sub = e.getAsJsonObject();
            if (sub.get("formId").equals(form.get("id")) && (userId == null || sub.get("userId").getAsInt() == userId))
                found.add(submission(s, stored(form, sub)));
        }
        return found;
    }

    private static JsonObject submissionOf(Store s, JsonObject form, int id) {
        JsonObject sub = s.find("submissions", "id", id);
        if (sub == null || !sub.get("formId").equals(form.get("id"))) throw new Call.Refusal(404, "Submission not found");
        return stored(form, sub);
    }

    /** A submission as the app reads it: who sent it, when, each question with its given answer, the review and approval. */
    private static JsonObject submission(Store s, JsonObject sub) {
        JsonObject body = sub.get("answers").isJsonObject() ? sub.getAsJsonObject("answers") : new JsonObject();
        JsonArray given = body.has("answers") && body.get("answers").isJsonArray() ? body.getAsJsonArray("answers") : new JsonArray();
        JsonArray questions = new JsonArray();
        for (JsonElement q : s.find("forms", "id", sub.get("formId")).getAsJsonArray("questions")) {
            JsonObject question = q.getAsJsonObject();
            for (JsonElement a : given) {
                // the signature page names its question by the question's reference id
                if (a.getAsJsonObject().has("questionId") && a.getAsJsonObject().get("questionId").equals(question.get("id"))
                        || question.has("referenceId") && question.get("referenceId").equals(a.getAsJsonObject().get("referenceId"))) {
                    JsonObject shown = StubBackend.obj("id", question.get("id"), "type", question.get("type"), "question", question.get("title"));
                    JsonArray answers = new JsonArray();
                    answers.add(answerShown(s, question, a.getAsJsonObject()));
                    shown.add("answers", answers);
                    questions.add(shown);
                }
            }
        }
        return StubBackend.obj("id", sub.get("id"), "formId", sub.get("formId"), "user", s.userWithId(sub.get("userId").getAsInt()),
                "submittedDate", sub.get("submittedOn"), "questions", questions,
                "review", StubBackend.obj("id", sub.get("id"), "status", sub.get("approvalStatus")), "approval", approval(s, sub));
    }

    /** A given answer as a submission row shows it: its text (or the chosen offered answers), comment, people, departments, locations, media. */
    private static JsonObject answerShown(Store s, JsonObject question, JsonObject given) {
        JsonObject shown = new JsonObject();
        String text = StartRoutes.string(given, "answerText");
        if (given.has("answerIds") && question.has("answers")) {
            StringBuilder chosen = new StringBuilder();
            for (JsonElement id : given.getAsJsonArray("answerIds")) {
                for (JsonElement offered : question.getAsJsonArray("answers")) {
                    if (offered.getAsJsonObject().get("id").equals(id)) chosen.append(chosen.length() > 0 ? ", " : "").append(offered.getAsJsonObject().get("answer").getAsString());
                }
            }
            text = chosen.toString();
        }
        shown.addProperty("answer", text);
        shown.addProperty("comment", StartRoutes.string(given, "comment"));
        shown.add("users", picked(s, given, "userIds", "users"));
        shown.add("departments", picked(s, given, "departmentIds", "departments"));
        shown.add("locations", picked(s, given, "locationIds", "locations"));
        if (given.has("mediaUrl")) shown.add("media", StubBackend.obj("url", given.get("mediaUrl"), "imageUrl", given.get("mediaUrl")));
        return shown;
    }

    private static JsonArray picked(Store s, JsonObject given, String idsField, String list) {
        JsonArray found = new JsonArray();
        if (given.has(idsField) && given.get(idsField).isJsonArray()) {
            for (JsonElement id : given.getAsJsonArray(idsField)) {
                JsonObject item = "users".equals(list) ? s.publicUser(id.getAsInt()) : s.find(list, "id", id);
                if (item != null) found.add(item);
            }
        }
        return found;
    }

    private static JsonObject approval(Store s, JsonObject sub) {
        JsonObject approval = StubBackend.obj("status", sub.get("approvalStatus"), "active",
                approvers(s.find("forms", "id", sub.get("formId"))).size() > 0);
        if (sub.has("approvedBy")) approval.add("approver", s.userWithId(sub.get("approvedBy").getAsInt()));
        return approval;
    }

    /** Submissions of the forms the user approves, in the given status, newest first. */
    private static java.util.List<JsonObject> awaiting(Store s, int userId, int status) {
        java.util.List<JsonObject> found = new java.util.ArrayList<>();
        for (JsonElement e : s.list("submissions")) {
            JsonObject sub = e.getAsJsonObject();
            JsonObject form = s.find("forms", "id", sub.get("formId"));
            if (form != null && approvers(form).contains(new JsonPrimitive(userId)) && stored(form, sub).get("approvalStatus").getAsInt() == status)
                found.add(0, sub);
        }
        return found;
    }

    /** Content items sent for review (stored status 0) in the given review state, for a post approver; newest first. */
    private static java.util.List<JsonObject> submitted(Store s, int userId, int status) {
        java.util.List<JsonObject> found = new java.util.ArrayList<>();
        JsonObject user = s.user(userId);
        if (!user.has("isPostApprover") || !user.get("isPostApprover").getAsBoolean()) return found;
        for (JsonElement e : s.list("content")) {
            JsonObject item = e.getAsJsonObject();
            if (item.has("status") && item.get("status").getAsInt() == 0
                    && (item.has("approvalStatus") ? item.get("approvalStatus").getAsInt() : 0) == status) found.add(0, item);
        }
        return found;
    }

    /** The approval kind of a content item: 7 a recognition, else 4 a post. */
    private static int kind(JsonObject item) {
        return item.get("type").getAsInt() == 7 ? 7 : 4;
    }

    /** A content item sent for review as an approval row: its kind, title, text, date and author. */
    private static JsonObject reviewItem(Store s, JsonObject item) {
        return StubBackend.obj("id", item.get("id"), "type", kind(item), "label", item.get("title"), "title", item.get("title"),
                "description", item.get("text"), "createdDate", item.get("postedDate"), "user", s.publicUser(item.get("authorId").getAsInt()));
    }

    private static JsonObject approvalItem(Store s, JsonObject sub) {
        JsonObject form = s.find("forms", "id", sub.get("formId"));
        return StubBackend.obj("id", form.get("id"), "submissionId", sub.get("id"), "type", 9, "label", form.get("title"),
                "title", form.get("title"), "description", form.get("description"), "createdDate", sub.get("submittedOn"),
                "webLink", form.get("webLink"), "surveyUrl", "", "user", s.publicUser(sub.get("userId").getAsInt()));
    }

    private static JsonArray named(JsonArray all, String search) {
        JsonArray found = new JsonArray();
        for (JsonElement e : all) {
            String name = e.getAsJsonObject().get("name").getAsString();
            if (search == null || search.isEmpty() || name.toLowerCase().contains(search.toLowerCase())) found.add(e);
        }
        return found;
    }

    /** These lists are paged by page number: "offset" 2 is the third page of "limit" items. */
    private static Call.Page pageOf(Call c, JsonArray all) {
        int limit = c.queryInt("limit", 20);
        return new Call.Page(all, c.queryInt("offset", 0) * limit, limit);
    }
}
