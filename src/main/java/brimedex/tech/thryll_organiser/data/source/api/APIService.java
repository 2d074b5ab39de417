/*
 * Declares the backend HTTP endpoints as a Retrofit interface, covering users, event accounts and
 * their members, events with their tickets and dates, revenue and sales figures, and ticket
 * verification. Each method maps to a relative path under "v1.5/" that is resolved against the
 * base URL of the Retrofit instance. A method returns a Call, and nothing is sent until the caller
 * executes or enqueues that Call. @Path values are URL-encoded into the path, @Body objects pass
 * through the instance's converter, and multipart methods send each text field as a named part and
 * each file as a MultipartBody.Part.
 */
package brimedex.tech.thryll_organiser.data.source.api;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;

import brimedex.tech.thryll_organiser.data.models.UserToken;
import brimedex.tech.thryll_organiser.data.models.account.CreateAccountResponse;
import brimedex.tech.thryll_organiser.data.models.account.GetAccountsResponse;
import brimedex.tech.thryll_organiser.data.models.events.Event;
import brimedex.tech.thryll_organiser.data.models.events.Event2;
import brimedex.tech.thryll_organiser.data.models.events.EventDate;
import brimedex.tech.thryll_organiser.data.models.events.EventImageUploadResponse;
import brimedex.tech.thryll_organiser.data.models.events.EventResponse;
import brimedex.tech.thryll_organiser.data.models.events.GetEventsResponse;
import brimedex.tech.thryll_organiser.data.models.members_roles.AddMemberData;
import brimedex.tech.thryll_organiser.data.models.members_roles.AddMemberResponse;
import brimedex.tech.thryll_organiser.data.models.members_roles.GetMembersResponse;
import brimedex.tech.thryll_organiser.data.models.tickets.GetTransactionsResponse;
import brimedex.tech.thryll_organiser.data.models.tickets.TicketOption;
import brimedex.tech.thryll_organiser.data.models.tickets.TicketQuantitiesResponse;
import brimedex.tech.thryll_organiser.data.models.tickets.TicketUpdateData;
import brimedex.tech.thryll_organiser.data.models.tickets.VerifyTicketData;
import brimedex.tech.thryll_organiser.data.models.tickets.VerifyTicketResponse;
import brimedex.tech.thryll_organiser.data.models.transactions_revenues.GetRevenuesResponse;
import brimedex.tech.thryll_organiser.data.models.transactions_revenues.GetSalesDataResponse;
import brimedex.tech.thryll_organiser.data.models.transactions_revenues.GetSalesSummaryResponse;
import brimedex.tech.thryll_organiser.data.models.user.LoginCredentials;
import brimedex.tech.thryll_organiser.data.models.user.UserLoginResponse;

public interface APIService {

    @Multipart
    @POST("v1.5/users/")
    Call<UserLoginResponse> signup(
            @Part("name") RequestBody name,
            @Part("username") RequestBody username,
            @Part("email") RequestBody email,
            @Part("password") RequestBody password,
            @Part MultipartBody.Part image
    );

    /**
     * Gender is an Integer rather than a RequestBody, so Retrofit converts it with the instance's
     * request-body converter; passing null leaves it out of the request.
     */
    @Multipart
    @PUT("v1.5/users/{userId}")
    Call<UserLoginResponse> updateUser(
            @Path("userId") String userId,
            @Part("name") RequestBody name,
            @Part("username") RequestBody username,
            @Part("email") RequestBody email,
            @Part("bio") RequestBody bio,
            @Part("userMobile") RequestBody userMobile,
            @Part("gender") Integer gender,
            @Part MultipartBody.Part image
    );

    /**
     * The email is placed in the URL path of a GET, so Retrofit URL-encodes characters such as '@'
     * instead of sending them in a body.
     */
    @GET("v1.5/users/passwordrestrequest/{email}")
    Call<UserLoginResponse> requestPasswordReset(@Path("email") String email);

    @POST("v1.5/users/organiserfcmtoken/{userid}")
    Call<UserLoginResponse> saveToken(@Path("userid") String userId,
                                      @Body UserToken token);

    @POST("v1.5/users/login")
    Call<UserLoginResponse> login(@Body LoginCredentials loginCredentials);

    /**
     * accountType is a primitive int, so unlike the RequestBody fields it can never be null and is
     * always sent.
     */
    @Multipart
    @POST("v1.5/eventaccounts/")
    Call<CreateAccountResponse> createAccount(
            @Part("creatorId") RequestBody creatorId,
            @Part("accountName") RequestBody accountName,
            @Part("accountNumber") RequestBody accountNumber,
            @Part("accountMail") RequestBody accountMail,
            @Part("accountBio") RequestBody accountBio,
            @Part("accountWebsite") RequestBody accountWebsite,
            @Part("accountType") int accountType,
            @Part("eventCategories") RequestBody eventCategories,
            @Part("account_role") RequestBody accountRole,
            @Part MultipartBody.Part image
    );

    /**
     * Unlike createAccount there are no creatorId, accountType or account_role parts, so those
     * values cannot be changed through this call.
     */
    @Multipart
    @PUT("v1.5/eventaccounts/{accountId}")
    Call<CreateAccountResponse> updateAccount(
            @Path("accountId") String accountId,
            @Part("accountName") RequestBody accountName,
            @Part("accountNumber") RequestBody accountNumber,
            @Part("accountMail") RequestBody accountMail,
            @Part("accountBio") RequestBody accountBio,
            @Part("accountWebsite") RequestBody accountWebsite,
            @Part("eventCategories") RequestBody eventCategories,
            @Part MultipartBody.Part image
    );

    @GET("v1.5/eventaccounts/eventaccountusers/{accountId}")
    Call<GetMembersResponse> getAccountMembers(
            @Path("accountId") String accountId
    );

    @GET("v1.5/users/getuseraccountrole/{userId}")
    Call<GetAccountsResponse> getUserAccounts(
            @Path("userId") String userId
    );

    @GET("v1.5/events/eventbyeventaccountid/{accountId}")
    Call<GetEventsResponse> getEvents(
            @Path("accountId") String accountId
    );

    /**
     * Returns the same GetEventsResponse type as the per-account list, so a single event arrives
     * in the same response shape.
     */
    @GET("v1.5/events/event/{identifier}")
    Call<GetEventsResponse> getEvent(
            @Path("identifier") String identifier
    );

    /**
     * Revenue, ticket-quantity and transaction lookups are keyed by event code, while the event
     * edits below use the event id.
     */
    @GET("v1.5/revenues/allbyeventcode/{eventCode}")
    Call<GetRevenuesResponse> getEarningsForEvent(
            @Path("eventCode") String eventCode
    );

    @GET("v1.5/tickets/typeidentifier/{eventCode}")
    Call<TicketQuantitiesResponse> getTicketQuantities(
            @Path("eventCode") String eventCode
    );

    /**
     * skip is how many transactions come before the page; the page size of 1000 is fixed in the
     * path.
     */
    @GET("v1.5/transactions/transactionbystatuseventcode/{eventCode}/{status}/{skip}/1000")
    Call<GetTransactionsResponse> getTransactionsForEventByStatus(
            @Path("eventCode") String eventCode,
            @Path("status") int status,
            @Path("skip") int skip
    );

    /**
     * Each of these event edits is a PUT to the event id with the change in the JSON body, and
     * each answers with an EventResponse.
     */
    @PUT("v1.5/events/addticket/{eventId}")
    Call<EventResponse> addTicket(
            @Path("eventId") String eventId,
            @Body TicketOption ticket
    );

    @PUT("v1.5/events/adddateandtime/{eventId}")
    Call<EventResponse> addDate(
            @Path("eventId") String eventId,
            @Body EventDate date
    );

    /**
     * Removal takes a TicketUpdateData rather than the TicketOption used to add a ticket, so the
     * ticket is identified by that update payload.
     */
    @PUT("v1.5/events/removeticket/{eventId}")
    Call<EventResponse> removeTicket(
            @Path("eventId") String eventId,
            @Body TicketUpdateData ticket
    );

    @PUT("v1.5/events/removedateandtime/{eventId}")
    Call<EventResponse> removeDate(
            @Path("eventId") String eventId,
            @Body EventDate date
    );

    @PUT("v1.5/events/updateticketprice/{eventId}")
    Call<EventResponse> changeTicketPrice(
            @Path("eventId") String eventId,
            @Body TicketUpdateData ticket
    );

    @PUT("v1.5/events/updateticketname/{eventId}")
    Call<EventResponse> changeTicketName(
            @Path("eventId") String eventId,
            @Body TicketUpdateData ticket
    );

    @PUT("v1.5/events/updateticketquantity/{eventId}")
    Call<EventResponse> updateTicketQuantity(
            @Path("eventId") String eventId,
            @Body TicketUpdateData ticket
    );

    /**
     * Time additions and removals reuse EventDate as the body, so the date being changed and its
     * time travel in one object.
     */
    @PUT("v1.5/events/addtime/{eventId}")
    Call<EventResponse> addTimeToDate(
            @Path("eventId") String eventId,
            @Body EventDate date
    );

    @PUT("v1.5/events/removetime/{eventId}")
    Call<EventResponse> removeTimeFromDate(
            @Path("eventId") String eventId,
            @Body EventDate date
    );

    /**
     * Both ids go in the path, so this DELETE carries no body.
     */
    @DELETE("v1.5/eventaccounts/userfromeventaccount/{accountId}/{userId}")
    Call<AddMemberResponse> removeUserFromAccount(
            @Path("accountId") String accountId,
            @Path("userId") String userId
    );

    @POST("v1.5/eventaccounts/usertoeventaccount/")
    Call<AddMemberResponse> addUserToAccount(@Body AddMemberData addMemberData);

    /**
     * Overloads the multipart createEvent below; Java picks between them by argument types, and
     * the two send to different paths.
     */
    @POST("v1.5/events/eventcreation")
    Call<EventResponse> createEvent(@Body Event2 event);

    @PUT("v1.5/events/editeventdetails/{eventId}")
    Call<EventResponse> updateEvent(
            @Path("eventId") String eventId,
            @Body Event event
    );

    /**
     * Each image is sent under the part name its MultipartBody.Part was built with, and a null
     * argument drops that part.
     */
    @Multipart
    @POST("v1.5/events/eventimageupload/{eventName}")
    Call<EventImageUploadResponse> uploadImage(
            @Part MultipartBody.Part eventImage1,
            @Part MultipartBody.Part eventImage2,
            @Part MultipartBody.Part eventImage3
    );

    /**
     * Numeric and boolean fields are primitives, so they are always sent, while tickets and
     * eventDates are RequestBody, so the caller must serialise those lists into text before the
     * call.
     */
    @Multipart
    @POST("v1.5/events/")
    Call<EventResponse> createEvent(
            @Part("eventName") RequestBody eventName,
            @Part("creatorName") RequestBody creatorName,
            @Part("creatorId") RequestBody creatorId,
            @Part("description") RequestBody description,
            @Part("latitude") double latitude,
            @Part("longitude") double longitude,
            @Part("venue") RequestBody venue,
            @Part("city") RequestBody city,
            @Part("eventTypeNum") int eventTypeNum,
            @Part("accessLevel") int accessLevel,
            @Part("tickets") RequestBody tickets,
            @Part("eventDates") RequestBody eventDates,
            @Part("is_free") boolean isFree,
            @Part("ticketsCoverEvent") boolean ticketsCoverEvent,
            @Part("commissionEnabled") int commissionEnabled,
            @Part("commissionPercentage") int commissionPercentage,
            @Part("api_key") RequestBody apiKey,
            @Part MultipartBody.Part eventImage1,
            @Part MultipartBody.Part eventImage2,
            @Part MultipartBody.Part eventImage3
    );

    /**
     * Both bounds are longs written into the path as decimal text, so no body or query string is
     * used.
     */
    @GET("v1.5/tickets/summarybyeventcode/{event_code}/{start_date}/{end_date}")
    Call<GetSalesDataResponse> getSalesDataForPeriod(
            @Path("event_code") String eventCode,
            @Path("start_date") long startDate,
            @Path("end_date") long endDate
    );

    @GET("v1.5/tickets/allsummarybyeventcode/{event_code}")
    Call<GetSalesSummaryResponse> getSalesSummary(
            @Path("event_code") String eventCode
    );

    /**
     * Posts the ticket data as a JSON body and reads the outcome from the VerifyTicketResponse.
     */
    @POST("v1.5/tickets/useticket/")
    Call<VerifyTicketResponse> verifyTicket(@Body VerifyTicketData ticketData);


}
